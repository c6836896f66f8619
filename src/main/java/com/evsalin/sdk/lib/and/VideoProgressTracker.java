package com.evsalin.sdk.lib.and;

/**
 * Polls the player every 50 ms until isFinished is set, reporting impression, start and each
 * quartile event once.
 */
class VideoProgressTracker implements Runnable {

	final EvsalinVideoView videoView;

	int delay;

	VideoProgressTracker(EvsalinVideoView videoView) {
		this.videoView = videoView;
		delay = 50;
	}

	@Override
	public void run() {
		while (true) {
			if (videoView.isFinished) {
				break;
			}
			try {
				Thread.sleep(delay);

				if (videoView.mediaPlayer.isPlaying()) {
					Double currentTime = Double.valueOf((double) videoView.mediaPlayer.getCurrentPosition());
					Double totalTime = Double.valueOf((double) videoView.mediaPlayer.getDuration());
					if (videoView.isFinished) {
						continue;
					}

					if (!videoView.isPaused && currentTime > 0.0) {
						videoView.reportEvent("impression");

						videoView.isPaused = true;
					}

					if (!videoView.isLoaded && currentTime > 0.0) {
						videoView.reportEvent("start");

						videoView.isLoaded = true;
						continue;
					}

					if (totalTime > 0.0) {
						Double timeRemaining = Double.valueOf(totalTime.doubleValue() - currentTime.doubleValue());
						Double ratio = Double.valueOf(timeRemaining.doubleValue() / totalTime.doubleValue());
						// playbackRatio is the percent played: 15000 of 60000 ms gives 25.
						videoView.playbackRatio = videoView.roundToTwoDecimals(100D - ratio.doubleValue() * 100D);

						if (videoView.playbackRatio >= 25D && !videoView.isStarted) {
							videoView.isStarted = true;
							videoView.reportEvent("firstquartile");
							// The continue limits each poll to one report, so a passed later
							// quartile fires after the next sleep.
							continue;
						}

						if (videoView.playbackRatio >= 50D && !videoView.isPrepared) {
							videoView.isPrepared = true;
							videoView.reportEvent("midpoint");
							continue;
						}

						if (videoView.playbackRatio >= 75D && !videoView.isTrackingEvents) {
							videoView.isTrackingEvents = true;
							videoView.reportEvent("thirdquartile");
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

}
