package com.evsalin.sdk.lib.and;

import android.view.View;

/**
 * Click handler for the video ad surface: it sends the click track and then lets the ad handle the
 * click.
 */
class VideoClickListener implements View.OnClickListener {

	final EvsalinVideoView videoView;

	VideoClickListener(EvsalinVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void onClick(View v) {
		try {
			// Both branches do the same thing, so any click while a player exists is tracked and
			// handled. With no player the click is ignored.
			if (videoView.mediaPlayer != null && videoView.mediaPlayer.isPlaying()) {

				videoView.adView.sendClickTrack(videoView.ad);
				videoView.ad.handleClick();
			} else if (videoView.mediaPlayer != null && !videoView.mediaPlayer.isPlaying()) {
				videoView.adView.sendClickTrack(videoView.ad);
				videoView.ad.handleClick();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
