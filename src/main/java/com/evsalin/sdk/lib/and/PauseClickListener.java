/*
 * Click handler that toggles the video's full-screen mode and restarts the timer that hides the
 * controls.
 */
package com.evsalin.sdk.lib.and;

import android.view.View;

class PauseClickListener implements View.OnClickListener {

	final EvsalinVideoConView videoView;

	PauseClickListener(EvsalinVideoConView videoView) {
		this.videoView = videoView;

	}

	public void onClick(View view) {
		videoView.toggleFullscreen();
		videoView.showForTimeout(EvsalinVideoConView.DEFAULT_TIMEOUT);
	}

}
