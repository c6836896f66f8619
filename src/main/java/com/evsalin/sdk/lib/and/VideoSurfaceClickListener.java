/*
 * Click handler that toggles play/pause when the video surface is tapped.
 */
package com.evsalin.sdk.lib.and;

import android.view.View;

class VideoSurfaceClickListener implements View.OnClickListener {

	final EvsalinVideoView videoView;

	VideoSurfaceClickListener(EvsalinVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void onClick(View v) {
		videoView.togglePlayPause();
	}

}
