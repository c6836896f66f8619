/*
 * Jumps video playback 5 seconds back, then refreshes the progress display and keeps the controls
 * visible.
 */
package com.evsalin.sdk.lib.and;

import android.view.View;

class RewindClickListener implements View.OnClickListener {

	final EvsalinVideoConView videoView;

	RewindClickListener(EvsalinVideoConView videoView) {
		this.videoView = videoView;

	}

	public void onClick(View view) {
		if (videoView.mediaPlayer == null) {
			return;
		}
		// With the player at 12000 ms, the seek goes to 7000 ms.
		int pos = videoView.mediaPlayer.getCurrentPosition();
		pos -= 5000; // milliseconds
		videoView.mediaPlayer.seekTo(pos);
		videoView.updateProgress();
		videoView.showForTimeout(EvsalinVideoConView.DEFAULT_TIMEOUT);
	}

}
