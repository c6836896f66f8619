/*
 * Click handler that toggles play/pause and restarts the timer that hides the controls.
 */
package com.evsalin.sdk.lib.and;

import android.view.View;

class PlayClickListener implements View.OnClickListener {

	final EvsalinVideoConView videoView;

	PlayClickListener(EvsalinVideoConView videoView) {
		this.videoView = videoView;

	}

	public void onClick(View view) {
		videoView.togglePlayPause();
		videoView.showForTimeout(EvsalinVideoConView.DEFAULT_TIMEOUT);
	}

}
