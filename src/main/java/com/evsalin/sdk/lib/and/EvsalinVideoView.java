/*
 * Plays a video ad in a black RelativeLayout, with a SurfaceView sized to the video's aspect
 * ratio, a bottom caption, a loading spinner and a hidden play/pause overlay. The constructor
 * picks the source: a stored file, AudioPlayer.loadFromUrl, or prepareSource, which uses the
 * stored file or streams the URL. Each route that gets a source adds the views, hands this view to
 * adView, starts a VideoProgressTracker thread and reports the ad as ready. Preparation starts
 * when the surface is created; onPrepared hides the spinner, fits the surface and starts playback,
 * and onCompletion shows the overlay and may close the ad. The class also serves as the
 * VideoPlayerControl and as a lifecycle listener.
 */
package com.evsalin.sdk.lib.and;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class EvsalinVideoView extends RelativeLayout implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, VideoPlayerControl, EvsalinLifecycleListener {

	private static String TAG  = "EvsalinVideoView";
	
	private Context context;																
	private Handler handler;
    AudioPlayer mediaPlayer;
    private SurfaceView surfaceView;
    /**
     * Tracking flags. This class reads only impressionSent, in start, and thirdQuartileSent, in
     * onCompletion; isFinished is set on completion and on cleanup.
     */
    boolean startSent = false;
    boolean impressionSent = false;
    boolean firstQuartileSent = false;
    boolean midpointSent = false;
    boolean thirdQuartileSent = false;
    boolean isFinished = false;
    double playedPercent = 0.0;
    EvsalinAd ad;
    EvsalinView adView;
    
    private RelativeLayout.LayoutParams fullLayoutParams;
	private RelativeLayout.LayoutParams videoLayoutParams;
	private RelativeLayout.LayoutParams progressLayoutParams;
	private RelativeLayout.LayoutParams subtitleLayoutParams;
    
    private ProgressBar loadingBar;
	private TextView infoText = null;
	private String infoMessage = "Click on video to know more";
    
    private int defaultWidth = 480;
    private int defaultHeight = 320;
    
    ImageView playButton = null;
    
    RelativeLayout controlsContainer = null;
    
    /**
     * Last size from onVideoSizeChanged. While either value is 0, onMeasure leaves the surface
     * size alone.
     */
    int videoWidth = 0;
    int videoHeight = 0;
    
    /**
     * Builds the fixed layout pieces, then selects a source. Exceptions from any branch are only
     * logged, so a failure before notifyListenerAdReady means no ready notice.
     */
    public EvsalinVideoView(Context context, EvsalinAd evsalinAd,Handler handler, AdViewListener evlistener, EvsalinView adView){
		
    	super(context);
    	this.context = context;
    	this.ad = evsalinAd;
    	this.adView = adView;
	    this.handler = handler;
	    impressionSent = false;
	    midpointSent = false;
	    thirdQuartileSent = false;
	    
	    fullLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    videoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		

	   final RelativeLayout containerLayout = new RelativeLayout(context);
	   containerLayout.setBackgroundColor(Color.BLACK);
		   
	   containerLayout.setLayoutParams(fullLayoutParams);
	   this.addView(containerLayout);
		 
	   // Centring the surface lets any letterbox space split evenly on both sides.
	   videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		 
	   progressLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	   progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	   progressLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	   
	   infoText = new TextView(this.context);
	   infoText.setGravity(Gravity.CENTER_HORIZONTAL);
	   infoText.setPadding(0,dpToPx(4) , 0, dpToPx(4));
	   infoText.setBackgroundColor(Color.parseColor("#9c000000"));
	   infoText.setTextColor(Color.parseColor("#F7FE2E"));
	   infoText.setText(infoMessage);
	   // setTextSize(float) takes sp, so the pixel value is read as sp. At density 2.0 this is 18
	   // sp.
	   infoText.setTextSize(dpToPx(9));
	   
	 
	   surfaceView = new SurfaceView(this.context);
	   surfaceView.setOnClickListener(new VideoClickListener(this));
	   surfaceView.setLayoutParams(videoLayoutParams);
	   
	   subtitleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	   subtitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	   subtitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	   subtitleLayoutParams.setMargins(0, dpToPx(4), 0, 0);
	   infoText.setLayoutParams(subtitleLayoutParams);
	   
	   this.setLayoutParams(fullLayoutParams);
	   
	   EvsalinUtil.logMessage(TAG, Log.DEBUG, "showVideo()");
		
		
		// prepareAsync runs from surfaceCreated, so preparation waits until the surface view has
		// been added and its surface exists.
		surfaceView.getHolder().addCallback(this);
		
		mediaPlayer = new AudioPlayer(context,null, null, null, null, true);
		
		try {
			
	    	if(this.ad.preloadVideo){
	    		
	    		File mediafile = EvsalinStorage.getInstance(this.context).getVideoFile(this.ad.getBannerUrl());
	    		
	    		// A stored file is played by path. Otherwise loadFromUrl receives this view and
	    		// the file value, which may be null.
	    		if(mediafile != null && mediafile.exists()){
	    			mediaPlayer.setDataSource(mediafile.getAbsolutePath());
	    			mediaPlayer.setOnPreparedListener(this);
	    			mediaPlayer.setOnCompletionListener(this);
	    			mediaPlayer.setOnVideoSizeChangedListener(this);
	    			loadingBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleSmall);
	    			loadingBar.setLayoutParams(progressLayoutParams);
	    			loadingBar.setVisibility(View.VISIBLE);
	    			// Child order sets stacking: surface, caption, the overlay from
	    			// setupPlayButton, then the spinner on top.
	    			this.addView(surfaceView);
	    			this.addView(infoText);
	    			setupPlayButton();
	    			this.addView(loadingBar);
	    			this.adView.vAddView(this);
	    			startPlaybackThread();
	    			// Ready is reported only after the view is handed to adView and the tracker
	    			// thread has started.
	    			this.adView.notifyListenerAdReady();
	    		}
	    		else{
	    			mediaPlayer.loadFromUrl(this,this.ad.getBannerUrl(),mediafile);
	    		}
	    		
	    	}
	    	else{
	    		prepareSource();
	    	}
					
		} catch (Exception e) {
			EvsalinUtil.logMessage(TAG, Log.ERROR, "Create, error:" + e.toString());
		}
		
	}
	
	/**
	 * Plays a stored file through its descriptor, or else streams the banner URL. With cacheVideo
	 * set, it also asks the player to cache that URL into the file value, which may be null.
	 */
	private void prepareSource(){	   
		   
		   try {
			
			   File mediafile = EvsalinStorage.getInstance(this.context).getVideoFile(this.ad.getBannerUrl());
			   
			   
			   if(mediafile != null && mediafile.exists()){
				   FileInputStream fis = new FileInputStream(mediafile);
				   mediaPlayer.setDataSource(fis.getFD());   
				   // The stream is closed once its descriptor has been passed to setDataSource.
				   fis.close();
			   }
			   else{
				   mediaPlayer.setDataSource(this.ad.getBannerUrl());
				   if(this.ad.cacheVideo)
				     mediaPlayer.cacheFromUrl(this.ad.getBannerUrl(), mediafile, this.ad.cacheVideo);
			   }
			   
			   mediaPlayer.setOnPreparedListener(this);
			   mediaPlayer.setOnCompletionListener(this);
			   mediaPlayer.setOnVideoSizeChangedListener(this);
			   loadingBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleSmall);
			   loadingBar.setLayoutParams(progressLayoutParams);
			   loadingBar.setVisibility(View.VISIBLE);
			   this.addView(surfaceView);
			   this.addView(infoText);
			   setupPlayButton();
			   this.addView(loadingBar);
			   this.adView.vAddView(this);
			   startPlaybackThread();
			   this.adView.notifyListenerAdReady();
		   }
		   catch (Exception e) {
			e.printStackTrace();
			EvsalinUtil.logMessage(TAG, Log.ERROR, "Create, error:" + e.toString());
		   }
	}

	/**
	 * cached true plays videoLoc with the same view setup as the constructor. false falls back to
	 * prepareSource, which may stream from the URL. Exceptions are printed and swallowed.
	 */
	public void setDownloadstatus(boolean cached, String videoLoc) {
		try{
			if(cached){
				mediaPlayer.setDataSource(videoLoc);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(this);
				loadingBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleSmall);
				loadingBar.setLayoutParams(progressLayoutParams);
				loadingBar.setVisibility(View.VISIBLE);
				this.addView(surfaceView);
				this.addView(infoText);
				setupPlayButton();
				this.addView(loadingBar);
				this.adView.vAddView(this);
				startPlaybackThread();
				this.adView.notifyListenerAdReady();
			}
			else{
				prepareSource();				
			}
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	public void onVideoReady() {
	}

	/**
	 * Runs the tracker on its own thread; a failure to start it is ignored.
	 */
	private void startPlaybackThread() {
		try {
			new Thread(new VideoProgressTracker(this)).start();
		} catch (Exception ignored) {

		}
	}

	/**
	 * Each event gets a new thread, so the caller is never blocked, and a failure to start it is
	 * ignored.
	 */
	void reportEvent(String event) {
		try {
			new Thread(new EventReportTask(this,event)).start();
		} catch (Exception ignored) {

		}
	}

	/**
	 * Locale.US keeps '.' as the separator so Double.valueOf can parse it back. For example,
	 * 12.3456 becomes 12.35, with DecimalFormat rounding half-even by default.
	 */
	double roundToTwoDecimals(double d) {
		DecimalFormat twoDForm = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.valueOf(twoDForm.format(d));
	}
	
	/**
	 * Creates the overlay hidden. Only setControlsVisible shows it, after completion, on pause, or
	 * on a toggle to paused.
	 */
	@SuppressLint("NewApi")
	private void setupPlayButton() {
		playButton = new ImageView(getContext());
        playButton.setOnClickListener(new VideoSurfaceClickListener(this));
        playButton.setImageResource(android.R.drawable.ic_media_pause);
        
        controlsContainer = new RelativeLayout(context);
        controlsContainer.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        controlsContainer.setBackgroundColor(Color.parseColor("#9c000000"));
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams ( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        imgParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        controlsContainer.setLayoutParams(imgParams);
        controlsContainer.addView(playButton);
        playButton.setVisibility(View.GONE);
        controlsContainer.setVisibility(View.GONE);
        this.addView(controlsContainer);
	}

	/**
	 * Returning false reports the error as unhandled, which under MediaPlayer's contract leads on
	 * to the completion callback.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		EvsalinUtil.logMessage(TAG, Log.ERROR, "onError");
		return false;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
	 super.onDraw(canvas);
	 canvas.drawColor(Color.YELLOW);
	}
	
	private int dpToPx(float dp){
		float density = getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	/**
	 * Rewrites the surface layout params before super.onMeasure, so the same pass measures the
	 * fitted size. For a 2000x1080 parent and a 640x360 video, the ratios are 3.125 and 3, so the
	 * height fills: 1080 × 1.78 gives 1920x1080.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	     int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
	     int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
	     
	     if ((videoWidth > 0) && (videoHeight > 0)) {
	    	 // A 1080x1920 parent and a 640x360 video give ratios 1.69 and 5.33, so the else branch
	    	 // keeps width 1080 and sets height to 1080/1.78 = 607.
	    	 float widthRatio = (float) parentWidth / videoWidth;
	    	 float heightRatio = (float) parentHeight / videoHeight;
	    	 
	         if (surfaceView != null) {
	             int width = surfaceView.getWidth();
	             int height = surfaceView.getHeight();
	             float aspectRatio = (float)videoWidth / (float)videoHeight;
	             ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
	             if (widthRatio > heightRatio) {
	                 lp.width = (int) (((float)parentHeight) * aspectRatio);
	                 lp.height = parentHeight;
	             } else {
	                 lp.width = parentWidth;
	                 lp.height = (int) (((float)parentWidth) / aspectRatio);
	             }
	             surfaceView.setLayoutParams(lp);
	         }
	     }
	     
	     EvsalinUtil.logMessage(TAG, Log.INFO, "width :: " + parentWidth +"height :: " + parentHeight);
	     
	     super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		
		EvsalinUtil.logMessage(TAG, Log.VERBOSE, "onPrepared");

		loadingBar.setVisibility(View.GONE);
		
		if(handler != null){
			handler.sendEmptyMessage(0);
		}
		
		try{
		// Fits the surface from its current size. For a 1080x600 surface and a 1280x720 video, the
		// ratios are 0.84 and 0.83, so the height fills at 1066x600.
		int availableWidth = surfaceView.getWidth();
		int availableHeight = surfaceView.getHeight();
		
		float videoWidth = mediaPlayer.getVideoWidth();
		float videoHeight = mediaPlayer.getVideoHeight();
		
		float widthRatio = availableWidth/videoWidth;
		float heightRatio = availableHeight/videoHeight;
		
		float aspectRatio = videoWidth/videoHeight;
        
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        if (widthRatio > heightRatio) {
            lp.width = (int) (((float)availableHeight) * aspectRatio);
            lp.height = availableHeight;
        } else {
            lp.width = availableWidth;
            lp.height = (int) (((float)availableWidth) / aspectRatio);
        }
        surfaceView.setLayoutParams(lp);
        }catch(Exception ex){}
		mediaPlayer.start();
	}

	@Override
	public void onCompletion(MediaPlayer p) {
		EvsalinUtil.logMessage(TAG, Log.INFO, "onCompletion");
		isFinished = true;
		// complete is reported only after the third quartile.
		if (thirdQuartileSent) {
			reportEvent("complete");
		}
		updatePlayButton();
		setControlsVisible(true);
		if(ad.isVideoAutoclose()){
			adView.vCloseView();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Errors while attaching the display or preparing are swallowed, and onPrepared then never
		// runs.
		try {
			mediaPlayer.setDisplay(holder);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) { }

	// video control interface

	@Override
	public void start() {
		// mediaPlayer is null after vEvsalinCleanup, which makes this a no-op apart from the event
		// report.
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
		// resume is reported only after the impression.
		if (impressionSent) {
			reportEvent("resume");
		}
	}

	@Override
	public void pause() {
		if(mediaPlayer != null){
			mediaPlayer.pause();
		}
		// pause is reported on every call, even without a player or when already paused.
		reportEvent("pause");
	}

	@Override
	public int getDuration() {
		// After cleanup nulls the player, the resulting NullPointerException is caught and 0 is
		// returned; the same holds for the position and isPlaying getters.
		try {
			return mediaPlayer.getDuration();
		} catch (Exception e) { return 0; }
	}

	@Override
	public int getCurrentPosition() {
		try{ return mediaPlayer.getCurrentPosition(); }
		catch(Exception ex){ return 0;}
	}

	@Override
	public void seekTo(int pos) {
		mediaPlayer.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		try{
		return mediaPlayer.isPlaying();
		}
		catch (Exception ex){ return false;}
	}

	@Override
	public int getBufferPercentage() {
		// With 0 here, a controller's secondary bar stays empty.
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return false;
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public void toggleFullScreen() {
		
	}

	/**
	 * Pause and stop run first, and release happens in finally so the player is freed and the
	 * field nulled even if they throw. Later calls find null and do nothing.
	 */
	@Override
	public void vEvsalinCleanup() {
		
		try {
			isFinished = true;
			if (mediaPlayer != null) {
				try {
					mediaPlayer.pause();
					mediaPlayer.stop();
				} finally {
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If called before setupPlayButton or after cleanup, the NullPointerException is printed and
	 * the icon is left unchanged.
	 */
	public void updatePlayButton() {
		try{
		if (mediaPlayer.isPlaying()) {
			playButton.setImageResource(android.R.drawable.ic_media_pause);
		} else {
			playButton.setImageResource(android.R.drawable.ic_media_play);
		}
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	private void setControlsVisible(boolean visible){
		
		try{
		if(visible){
			this.controlsContainer.setVisibility(View.VISIBLE);
			this.playButton.setVisibility(View.VISIBLE);
		}
		else{
			this.controlsContainer.setVisibility(View.GONE);
			this.playButton.setVisibility(View.GONE);
		}
		}catch(Exception ex){ ex.printStackTrace(); }		
	}
	
	/**
	 * The overlay shows while paused and hides while playing. Unlike start and pause, no event is
	 * reported.
	 */
	final void togglePlayPause(){
		try{
			if(mediaPlayer == null)
				return;
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				setControlsVisible(true);
			} else {
				mediaPlayer.start();
				setControlsVisible(false);
			}
			updatePlayButton();
		}catch(Exception ex){ex.printStackTrace();}
	}

	@Override
	public boolean showinterstitial() {
		return false;
	}

	@Override
	public void onAdmCreate() {
		
	}

	@Override
	public void onAdmResume() {
	
	}

	@Override
	public void onAdmStart() {
		
	}

	/**
	 * Acts only while playing, leaving the overlay with the play icon so the viewer can resume.
	 */
	@Override
	public void onAdmPause() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				setControlsVisible(true);
				updatePlayButton();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAdmStop() {
		
	}

	@Override
	public void onAdmDestroy() {
		vEvsalinCleanup();
	}

	@Override
	public void onAdmBackPressed() {
		
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Stored before the zero check, so later onMeasure passes use the latest size.
		videoWidth = width;
		videoHeight = height;
		
		// the size may be reported as 0 while it is still unknown
		if (surfaceView != null && videoWidth > 0 && videoHeight > 0) {
			int availableWidth = surfaceView.getWidth();
			int availableHeight = surfaceView.getHeight();
			
			// As in onMeasure: a 1280x720 surface and a 640x360 video give 2 and 2, so the width
			// fills and the height is 1280/1.78 = 720.
			float widthRatio = (float) availableWidth / videoWidth;
			float heightRatio = (float) availableHeight / videoHeight;
			float aspectRatio = (float) videoWidth / videoHeight;

			ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
			if (widthRatio > heightRatio) {
			   lp.width = (int) (((float) availableHeight) * aspectRatio);
			   lp.height = availableHeight;
			} else {
				 lp.width = availableWidth;
				 lp.height = (int) (((float) availableWidth) / aspectRatio);
			}
			surfaceView.setLayoutParams(lp);
		}
	}
	
}
