/*
 * Connects the seek bar to the player. Dragging seeks live, pauses the periodic progress refresh
 * and extends the control timeout. Releasing the bar restores both.
 */
package com.evsalin.sdk.lib.and;

import android.widget.SeekBar;

class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

	final EvsalinVideoConView videoView;

	SeekBarChangeListener(EvsalinVideoConView videoView) {
		this.videoView = videoView;

	}

	/**
	 * While dragging, the controls stay up for an hour and the progress refresh (SHOW_PROGRESS) is
	 * stopped.
	 */
	public void onStartTrackingTouch(SeekBar bar) {

		videoView.showForTimeout(3600000);
		videoView.isDragging = true;
		videoView.handler.removeMessages(EvsalinVideoConView.SHOW_PROGRESS);
	}

	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (videoView.mediaPlayer == null) {
			return;
		}

		// Changes made by code, such as progress refreshes, are ignored so that they do not cause
		// a seek.
		if (!fromUser) {
			return;
		}

		long duration = videoView.mediaPlayer.getDuration();
		// The bar is treated as running 0–1000. For example, 250 on a 60000 ms clip gives 15000
		// ms. The long math keeps duration × progress from overflowing an int.
		long newposition = (duration * progress) / 1000L;
		videoView.mediaPlayer.seekTo((int) newposition);
		if (videoView.positionText != null) {
			videoView.positionText.setText(videoView.stringForTime((int) newposition));
		}
	}

	public void onStopTrackingTouch(SeekBar bar) {
		videoView.isDragging = false;
		videoView.updateProgress();
		videoView.updatePlayPauseIcon();
		videoView.showForTimeout(EvsalinVideoConView.DEFAULT_TIMEOUT);

		// Restarts the refresh loop that onStartTrackingTouch removed.
		videoView.handler.sendEmptyMessage(EvsalinVideoConView.SHOW_PROGRESS);
	}
}
