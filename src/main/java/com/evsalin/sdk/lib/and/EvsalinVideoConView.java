/*
 * Builds and runs an on-screen playback controller for a VideoPlayerControl. The panel is a
 * translucent two-row layout: previous, rewind, play/pause, fast-forward and next on top, and a
 * position label, a 0–1000 progress bar, a duration label and a fullscreen button below.
 * setAnchorView builds the views, and showForTimeout later attaches this view to that anchor, so
 * the anchor must be set first. setMediaPlayer supplies the player that progress, icons and key
 * handling query. Display timing goes through SHOW_PROGRESS and FADE_OUT messages posted to a
 * Handler, and hide refuses to detach while keepVisible is true.
 */
package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

public class EvsalinVideoConView extends FrameLayout{
	
	private static final String TAG = "EvsalinVideoConView";
	/**
	 * Player queried for position, duration, buffering, play state and capabilities. It is null
	 * until setMediaPlayer, and most methods return early while it is null.
	 */
	VideoPlayerControl mediaPlayer;
	private Context context;
	private ViewGroup anchorView;
	private View rootView;
	public ProgressBar seekBar;
	private TextView durationText;
	TextView positionText;
	/**
	 * Set when showForTimeout attaches this view to the anchor and cleared by hide, so repeated
	 * show calls never add the view twice.
	 */
	boolean isVisible;
	/**
	 * While true, updateProgress leaves the bar and labels untouched and returns 0. This class
	 * only reads it.
	 */
	boolean isDragging;
	/**
	 * Delay in milliseconds before the FADE_OUT message is delivered.
	 */
	static final int DEFAULT_TIMEOUT = 1000;
	static final int FADE_OUT = 1;
	static final int SHOW_PROGRESS = 2;

	private boolean showButtons;
	/**
	 * True only through the attribute constructor. While it is true, bindControls and
	 * setPrevNextListeners leave the visibility of rewind, fast-forward, previous and next as
	 * created.
	 */
	private boolean isEmbedded;
	private boolean hasPrevNext;
	private View.OnClickListener previousListener;
	private View.OnClickListener nextListener;

	/**
	 * Shared buffer that formatter writes into. stringForTime clears it before each use, and
	 * bindControls replaces both objects.
	 */
	StringBuilder formatBuilder;
	Formatter formatter;
	public ImageView playPauseImage;
	public ImageButton rewindButton;
	public ImageButton fastForwardButton;
	public ImageButton previousButton;
	public ImageButton nextButton;
	public ImageButton fullscreenButton;
	
	/**
	 * Created during field initialisation with a reference to this view, so it exists before any
	 * constructor body runs.
	 */
	Handler handler = new VideoControlHandler(this);
    
    /**
     * Defaults to true, so hide() returns without detaching until a caller clears this flag.
     */
    public boolean keepVisible = true;
	
	/**
	 * Inflation path: buttons stay shown and isEmbedded freezes their visibility. rootView is null
	 * here, so onFinishInflate binds nothing until createControllerView runs.
	 */
	public EvsalinVideoConView(Context context,AttributeSet attrs) {
		super(context, attrs);
		rootView = null;
		this.context = context;
		showButtons = true;
		isEmbedded = true;
		Log.i(TAG, "EvsalinVideoConView");
	
	}
	
	/**
	 * showApiControls decides whether rewind and fast-forward are shown. bindControls applies it
	 * because isEmbedded stays false on this path.
	 */
	public EvsalinVideoConView(Context context, boolean showApiControls) {	
		super(context);
		this.context = context;
		this.showButtons = showApiControls;
		Log.i(TAG, "EvsalinVideoConView");
	}
	
	public EvsalinVideoConView(Context context) {
		this(context, true);
		Log.i(TAG, "EvsalinVideoConView");
	}
	
	
	@Override
	public void onFinishInflate() {
		// rootView is set only by createControllerView, so for a freshly inflated view this is
		// normally skipped.
		if (rootView != null)
			bindControls(rootView);
	}
	
	/**
	 * Icons refresh only once the panel exists, because both update methods return while rootView
	 * is null.
	 */
	public void setMediaPlayer(VideoPlayerControl player) {
		mediaPlayer = player;
		updatePlayPauseIcon();
		updateFullscreenIcon();
	}

	public void setAnchorView(ViewGroup view) {
		anchorView = view;

		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// Clearing the old children means a second setAnchorView call replaces the panel instead
		// of stacking a new one over it.
		removeAllViews();
		addView(createControllerView(), frameParams);
	}
	
	
	/**
	 * At density 2.0, 8 dp becomes 16 px; Math.round takes the nearest integer.
	 */
	private int dpToPx(float dp){
		float density = getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	protected View createControllerView() {
		LinearLayout mainLayout = new LinearLayout(context);
		FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(dpToPx(8f), dpToPx(8f), dpToPx(8f), dpToPx(8f));
		mainLayout.setLayoutParams(mainParams);
		mainLayout.setBackgroundColor(Color.parseColor("#6c000000"));

		LinearLayout firstLayer = new LinearLayout(context);
		FrameLayout.LayoutParams firstChildParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
		firstLayer.setOrientation(LinearLayout.HORIZONTAL);
		firstLayer.setGravity(Gravity.CENTER_HORIZONTAL);
		firstLayer.setLayoutParams(firstChildParams);
		nextButton = new ImageButton(context);
		nextButton.setImageResource(android.R.drawable.ic_media_next);
		fastForwardButton = new ImageButton(context);
		fastForwardButton.setImageResource(android.R.drawable.ic_media_ff); 
		playPauseImage = new ImageView(context);
		// Shows the pause icon until updatePlayPauseIcon reads the real player state.
		playPauseImage.setImageResource(android.R.drawable.ic_media_pause);
		firstLayer.addView(playPauseImage);
		rewindButton = new ImageButton(context);
		rewindButton.setImageResource(android.R.drawable.ic_media_rew);
		previousButton = new ImageButton(context);
		previousButton.setImageResource(android.R.drawable.ic_media_previous);
		// Inserting at indexes 0 and 1, ahead of play/pause, gives the row order previous, rewind,
		// play/pause, fast-forward, next.
		firstLayer.addView(previousButton, 0);
		firstLayer.addView(rewindButton, 1);
		firstLayer.addView(fastForwardButton);
		firstLayer.addView(nextButton);
		mainLayout.addView(firstLayer);
		
		
		LinearLayout secondLayer = new LinearLayout(context);
		FrameLayout.LayoutParams secondChildParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
		secondLayer.setOrientation(LinearLayout.HORIZONTAL);
		secondLayer.setLayoutParams(secondChildParams);
		secondLayer.setGravity(Gravity.CENTER_HORIZONTAL);
		positionText = new TextView(context);
		positionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		positionText.setTypeface(null, Typeface.BOLD);
    	positionText.setPadding(4, 4, 4, 0);
    	positionText.setGravity(Gravity.CENTER);
    	// Built as a SeekBar in horizontal progress style so bindControls can attach the seek
    	// listener, although the field type is ProgressBar.
    	seekBar = new SeekBar(context, null, android.R.attr.progressBarStyleHorizontal);
    	// 200 by 22 are raw pixels, not scaled by density like the panel padding.
    	FrameLayout.LayoutParams seekBarParams = new FrameLayout.LayoutParams(200, 22);
		seekBar.setLayoutParams(seekBarParams);
		durationText = new TextView(context);
		durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		durationText.setTypeface(null, Typeface.BOLD);
		durationText.setPadding(4, 4, 4, 0);
		durationText.setGravity(Gravity.CENTER);
		fullscreenButton = new ImageButton(context);
		fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
		
		FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The negative top margin of 7 px lifts the button relative to the labels.
		fullScreenParams.setMargins(10, -7, 4, 4);
		fullscreenButton.setLayoutParams(fullScreenParams);
		fullscreenButton.setBackgroundResource(android.R.color.transparent);
		secondLayer.addView(positionText);
		secondLayer.addView(seekBar);
		secondLayer.addView(durationText);
		secondLayer.addView(fullscreenButton);
		mainLayout.addView(secondLayer);
		
		// rootView is set before binding, so later updatePlayPauseIcon and updateFullscreenIcon
		// calls pass their null guard.
		rootView = mainLayout;
		bindControls(rootView);

		return rootView;
	}

	/**
	 * Attaches the listener fields to the controls, applies the visibility rules, fixes the bar
	 * range and rebuilds the time formatter. It finishes by syncing the previous and next buttons.
	 */
	private void bindControls(View v) {
		if (playPauseImage != null) {
			playPauseImage.requestFocus();
			playPauseImage.setOnClickListener(playPauseListener);
		}

		if (fullscreenButton != null) {
			fullscreenButton.requestFocus();
			fullscreenButton.setOnClickListener(fullscreenListener);
		}

		if (rewindButton != null) {
			rewindButton.setOnClickListener(rewindListener);
			if (!isEmbedded)
				rewindButton.setVisibility(showButtons ? View.VISIBLE : View.GONE);
		}

		if (fastForwardButton != null) {
			fastForwardButton.setOnClickListener(fastForwardListener);
			if (!isEmbedded)
				fastForwardButton.setVisibility(showButtons ? View.VISIBLE : View.GONE);
		}

		// Outside embedded mode, previous and next stay hidden until setPrevNextListeners sets
		// hasPrevNext.
		if (previousButton != null && !isEmbedded
				&& !hasPrevNext) {
			previousButton.setVisibility(View.GONE);
		}

		if (nextButton != null && !isEmbedded
				&& !hasPrevNext) {
			nextButton.setVisibility(View.GONE);
		}


		if (seekBar != null) {
			if (seekBar instanceof SeekBar) {
				SeekBar seeker = (SeekBar) seekBar;
				seeker.setOnSeekBarChangeListener(seekListener);
			}
			// The range 0–1000 matches updateProgress, which expresses position as per-mille of
			// duration.
			seekBar.setMax(1000);
		}

		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());

		updatePrevNextState();
	}

	public void show() {
		showForTimeout(DEFAULT_TIMEOUT);
	}
	
	/**
	 * Controls are only ever disabled here, never re-enabled, so setEnabled runs this afterwards
	 * to keep unsupported actions off. An IncompatibleClassChangeError from the player calls is
	 * swallowed, and the remaining buttons stay unchanged.
	 */
	private void updateButtonStates() {
		if(mediaPlayer == null)
			return;
		
		try{
		if (playPauseImage != null && !mediaPlayer.canPause()) {
			playPauseImage.setEnabled(false);
		}
		if (fastForwardButton != null && !mediaPlayer.canSeekForward()) {
			fastForwardButton.setEnabled(false);
		}
		if (rewindButton != null && !mediaPlayer.canSeekBackward()) {
			rewindButton.setEnabled(false);
		}
		}catch(IncompatibleClassChangeError ex){}
	}

	/**
	 * The first call with an anchor refreshes progress and attaches this view, reusing its layout
	 * params or the FrameLayout defaults. Every call refreshes the icons and posts SHOW_PROGRESS.
	 */
	public void showForTimeout(int timeout) {
		if (!isVisible && anchorView != null) {
			updateProgress();
			if (playPauseImage != null) {
				playPauseImage.requestFocus();
			}
			updateButtonStates();

			anchorView.addView(this, getLayoutParams() != null ? getLayoutParams() : generateDefaultLayoutParams());

			isVisible = true;
		}
		updatePlayPauseIcon();
		updateFullscreenIcon();
		handler.sendEmptyMessage(SHOW_PROGRESS);

		Message msg = handler.obtainMessage(FADE_OUT);
		// A timeout of 0 posts no FADE_OUT and leaves any pending one in place.
		if (timeout != 0) {
			// Dropping the pending FADE_OUT first pushes the fade back. With the default timeout,
			// calls at 0 and 600 ms leave one FADE_OUT due at 1600 ms.
			handler.removeMessages(FADE_OUT);
			handler.sendMessageDelayed(msg, timeout);
		}
	}

	public boolean isShowing() {
		return isVisible;
	}

	/**
	 * Does nothing without an anchor or while keepVisible is true. If removeView throws
	 * IllegalArgumentException, pending SHOW_PROGRESS messages stay queued, but isVisible is still
	 * cleared.
	 */
	public void hide() {
		if (anchorView == null)
			return;

		if(keepVisible){
			return;
		}
		
		try {
			anchorView.removeView(this);
			handler.removeMessages(SHOW_PROGRESS);
		} catch (IllegalArgumentException ex) {
			Log.w("MediaController", "already removed");
		}
		isVisible = false;
	}

	/**
	 * Truncates to whole seconds and shows hours only when they are nonzero. For example, 3725000
	 * ms gives 1:02:05 and 65000 ms gives 01:05.
	 */
	final String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// Without this reset, each format call would append to the previous string.
		formatBuilder.setLength(0);
		if (hours > 0) {
			return formatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return formatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * Returns the current position in milliseconds, or 0 when there is no player or a drag is in
	 * progress.
	 */
	final int updateProgress() {
		

		if (mediaPlayer == null || isDragging) {
			return 0;
		}

		int position = mediaPlayer.getCurrentPosition();
		int duration =  mediaPlayer.getDuration();

		if (seekBar != null) {
			if (duration > 0) {
				// Computed in long so that 1000 × position cannot overflow int. For example, 30000
				// of 120000 ms gives 250. When duration is 0 or less, the primary progress is left
				// as it was.
				long pos = 1000L * position / duration;
				seekBar.setProgress((int) pos);
			}
			int percent = mediaPlayer.getBufferPercentage();
			// Buffer percent 0–100 is scaled to the 0–1000 range, so 45 becomes 450.
			seekBar.setSecondaryProgress(percent * 10);														

		}

		if (durationText != null)
			durationText.setText(stringForTime(duration));
		if (positionText != null)
			positionText.setText(stringForTime(position));

		return position;
	}


	/**
	 * Any touch re-shows the panel and restarts the fade delay. Returning true consumes the
	 * gesture.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		showForTimeout(DEFAULT_TIMEOUT);
		return true;
	}

	/**
	 * Re-shows the panel but returns false, so the trackball event is not consumed.
	 */
	public boolean onTrackballEvent(MotionEvent ev) {
		showForTimeout(DEFAULT_TIMEOUT);
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Without a player, every key is swallowed, including back and volume.
		if(mediaPlayer == null)
			return true;
		int keyCode = event.getKeyCode();
		// True only for the first down event, so holding a key toggles once and up events never
		// act.
		final boolean uniqueDown = event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN;

		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_SPACE) {
			if (uniqueDown) {
				togglePlayPause();
				showForTimeout(DEFAULT_TIMEOUT);
				if (playPauseImage != null) {
					playPauseImage.requestFocus();
				}
			}
			// Both the down and up events of these keys are consumed, so parents never see them.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (uniqueDown && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				updatePlayPauseIcon();
				showForTimeout(DEFAULT_TIMEOUT);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (uniqueDown && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				updatePlayPauseIcon();
				showForTimeout(DEFAULT_TIMEOUT);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
			// Volume keys pass through without re-showing the panel.
			return super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			if (uniqueDown) {
				// Because hide returns early while keepVisible is true, back and menu may leave
				// the panel in place, yet they are still consumed.
				hide();
			}
			return true;
		}

		// Any other key re-shows the panel, then is dispatched normally.
		showForTimeout(DEFAULT_TIMEOUT);
		return super.dispatchKeyEvent(event);
	}

	public void updatePlayPauseIcon() {
		
		if (rootView == null || playPauseImage == null || mediaPlayer == null) {
			return;
		}

		if (mediaPlayer.isPlaying()) {
			playPauseImage.setImageResource(android.R.drawable.ic_media_pause);
		} else {
			playPauseImage.setImageResource(android.R.drawable.ic_media_play);
		}
	}

	public void updateFullscreenIcon() {
		if (rootView == null || fullscreenButton == null	|| mediaPlayer == null) {
			return;
		}

		if (mediaPlayer.isFullScreen()) {
			fullscreenButton.setImageResource(android.R.drawable.ic_menu_revert);
		} else {
			fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
		}
	}


	/**
	 * Exceptions from the player are printed and swallowed, in which case the icon may not be
	 * updated.
	 */
	final void togglePlayPause(){
		try{
			if(mediaPlayer == null)
				return;
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			} else {
				mediaPlayer.start();
			}
			updatePlayPauseIcon();
		}catch(Exception ex){ex.printStackTrace();}
	}

	final void toggleFullscreen() {
		if(mediaPlayer == null)
			return;
		mediaPlayer.toggleFullScreen();
	}

	/**
	 * Each listener object gets a reference to this view; bindControls attaches them to the
	 * controls.
	 */
	private View.OnClickListener playPauseListener = new PlayClickListener(this);
	
	private View.OnClickListener fullscreenListener = new PauseClickListener(this);

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarChangeListener(this);

	private View.OnClickListener fastForwardListener = new ForwardClickListener(this);

	private View.OnClickListener rewindListener = new RewindClickListener(this);

	/**
	 * Previous and next enable only when a listener is set. The final updateButtonStates call then
	 * disables anything the player cannot do, so setEnabled(true) still leaves fast-forward off
	 * when canSeekForward is false.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (playPauseImage != null) {
			playPauseImage.setEnabled(enabled);
		}

		if (rewindButton != null) {
			rewindButton.setEnabled(enabled);
		}
		if (fastForwardButton != null) {
			fastForwardButton.setEnabled(enabled);
		}
		if (previousButton != null) {
			previousButton.setEnabled(enabled && previousListener != null);
		}
		if (nextButton != null) {
			nextButton.setEnabled(enabled && nextListener != null);
		}

		if (seekBar != null) {
			seekBar.setEnabled(enabled);
		}
		updateButtonStates();
		super.setEnabled(enabled);
	}

	/**
	 * A null listener both clears click handling and disables the button.
	 */
	private void updatePrevNextState() {
		if (previousButton != null) {
			previousButton.setOnClickListener(previousListener);
			previousButton.setEnabled(previousListener != null);
		}

		if (nextButton != null) {
			nextButton.setOnClickListener(nextListener);
			nextButton.setEnabled(nextListener != null);
		}
	}


	/**
	 * May be called before the panel exists. hasPrevNext is remembered, and bindControls then no
	 * longer hides the buttons. Once the panel exists, the change applies immediately.
	 */
	public void setPrevNextListeners(View.OnClickListener prev, View.OnClickListener next) {
		previousListener = prev;
		nextListener = next;
		hasPrevNext = true;

		if (rootView != null) {
			updatePrevNextState();

			if (previousButton != null && !isEmbedded) {
				previousButton.setVisibility(View.VISIBLE);
			}

			if (nextButton != null && !isEmbedded) {
				nextButton.setVisibility(View.VISIBLE);
			}
		}
	}

}
