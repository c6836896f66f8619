/*
 * Tests EvsalinVideoConView bound to a video ad that VideoAdTest's helpers fetch and start. The
 * controller is shown on an anchor layout, then driven by clicks, a faked seek-bar drag and media
 * key events, while the test reads the positions, labels and playing state back from the video
 * view. A source of 3725000 ms gives long enough times to check hour formatting and seek
 * arithmetic.
 */
package com.evsalin.sdk.lib.and;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/** EvsalinVideoConView driving the EvsalinVideoView of a fetched video ad. */
public class VideoControllerTest extends AdTestBase {

	/**
	 * Sends only the key-down event; the return value says whether the controller handled it.
	 */
	private static boolean key(EvsalinVideoConView c, int code) {
		return c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void controllerDrivesTheVideo() throws Exception {
		// 3725000 ms is 1 h 2 min 5 s, the expected duration label "1:02:05".
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(3725000, 0));
		VideoAdTest.videoAd(this, "k7", "");
		EvsalinVideoView v = VideoAdTest.play(this, "k7");

		FrameLayout anchor = new FrameLayout(activity);
		activity.addContentView(anchor, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		EvsalinVideoConView c = new EvsalinVideoConView(activity);
		c.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		c.setAnchorView(anchor);
		c.setMediaPlayer(v);
		// show adds the controller as a child of the anchor set before it.
		c.show();
		assertSame(c, anchor.getChildAt(0));
		// Each control must be attached to the controller's hierarchy, not merely created.
		for (View control : new View[] {c.rewindButton, c.fastForwardButton, c.previousButton, c.nextButton, c.seekBar, c.fullscreenButton}) {
			assertNotNull(control.getParent());
		}
		// Each button shows its own icon.
		int[] icons = {android.R.drawable.ic_media_rew, android.R.drawable.ic_media_ff,
				android.R.drawable.ic_media_previous, android.R.drawable.ic_media_next};
		ImageButton[] buttons = {c.rewindButton, c.fastForwardButton, c.previousButton, c.nextButton};
		for (int i = 0; i < icons.length; i++) {
			assertEquals(icons[i], shadowOf(buttons[i].getDrawable()).getCreatedFromResId());
		}
		// The video view seeks backward only.
		assertTrue(c.rewindButton.isEnabled());
		assertFalse(c.fastForwardButton.isEnabled());

		VideoAdTest.advance(65000);
		// The duration label is taken as the third child of the position label's parent.
		TextView durationText = (TextView) ((ViewGroup) c.positionText.getParent()).getChildAt(2);
		assertEquals("01:05", c.positionText.getText().toString());
		assertEquals("1:02:05", durationText.getText().toString());
		assertEquals(1000, c.seekBar.getMax());
		// The bar runs from 0 to 1000: 65000 / 3725000 × 1000 = 17.4, shown as 17.
		assertEquals(17, c.seekBar.getProgress());

		c.playPauseImage.performClick();
		assertFalse(v.isPlaying());
		SeekBar bar = (SeekBar) c.seekBar;
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		// Fakes a user drag to the middle of the bar: 500 / 1000 × 3725000 = 1862500 ms.
		seek.onStartTrackingTouch(bar);
		seek.onProgressChanged(bar, 500, true);
		seek.onStopTrackingTouch(bar);
		// Advancing by zero runs the work that the seek posted, without moving the clock.
		VideoAdTest.advance(0);
		assertEquals(1862500, v.getCurrentPosition());
		assertEquals(500, c.seekBar.getProgress());
		// Rewind moves 5000 ms back, 1862500 to 1857500.
		c.rewindButton.performClick();
		VideoAdTest.advance(0);
		assertEquals(1857500, v.getCurrentPosition());
		// Fast forward moves 15000 ms on, 1857500 to 1872500, even though the button shows as
		// disabled.
		c.fastForwardButton.performClick();
		VideoAdTest.advance(0);
		assertEquals(1872500, v.getCurrentPosition());

		c.playPauseImage.performClick();
		assertTrue(v.isPlaying());
		c.fullscreenButton.performClick();
		// Fullscreen leaves the video view not full screen.
		assertFalse(v.isFullScreen());

		// Play-pause toggles both ways, stop pauses, and play resumes; true means the key was
		// handled.
		assertTrue(key(c, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		assertFalse(v.isPlaying());
		key(c, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(v.isPlaying());
		key(c, KeyEvent.KEYCODE_MEDIA_STOP);
		assertFalse(v.isPlaying());
		assertTrue(key(c, KeyEvent.KEYCODE_MEDIA_PLAY));
		assertTrue(v.isPlaying());

		// Back does not hide the controller while keepVisible holds. Once it is cleared, back
		// hides it and removes it from the anchor.
		key(c, KeyEvent.KEYCODE_BACK);
		assertTrue(c.isShowing());
		c.keepVisible = false;
		key(c, KeyEvent.KEYCODE_BACK);
		assertFalse(c.isShowing());
		assertEquals(0, anchor.getChildCount());
		// This view was not made through VideoAdTest's recorded views, so its playback is ended
		// here.
		v.adView.destroy();
	}

	@Test
	public void controllerMadeInCodeShowsOnItsAnchor() {
		FrameLayout anchor = new FrameLayout(activity);
		EvsalinVideoConView c = new EvsalinVideoConView(activity);
		c.setAnchorView(anchor);
		c.show();
		assertSame(c, anchor.getChildAt(0));
	}
}
