/*
 * Skips video playback 15 seconds forward, then refreshes the progress display and keeps the
 * controls on screen.
 */
package com.evsalin.sdk.lib.and;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {

	final EvsalinVideoConView videoView;

	ForwardClickListener(EvsalinVideoConView videoView) {
		this.videoView = videoView;

	}

	public void onClick(View view) {
		// A released or not-yet-created player makes the click do nothing.
		if (videoView.mediaPlayer == null) {
			return;
		}
		int pos = videoView.mediaPlayer.getCurrentPosition();
		pos += 15000; // milliseconds
		videoView.mediaPlayer.seekTo(pos);
		videoView.updateProgress();
		videoView.showForTimeout(EvsalinVideoConView.DEFAULT_TIMEOUT);
	}

}
