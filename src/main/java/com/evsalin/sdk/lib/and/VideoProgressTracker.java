/*
 * Polls the player every 50 ms on its own thread and reports impression, start and quartile events
 * once each. The view's sent flags record what has already been reported, and the loop exits once
 * isFinished is set.
 */
package com.evsalin.sdk.lib.and;

class VideoProgressTracker implements Runnable {

	final EvsalinVideoView videoView;

	/**
	 * Poll interval in milliseconds. It is read on every pass, so changing it takes effect on the
	 * next sleep.
	 */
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
					double currentTime = videoView.mediaPlayer.getCurrentPosition();
					double totalTime = videoView.mediaPlayer.getDuration();
					// Checked again after the sleep, so no event goes out for a video that
					// finished meanwhile.
					if (videoView.isFinished) {
						continue;
					}

					// Impression and start both fire on the first tick with a positive position,
					// in that order.
					if (!videoView.impressionSent && currentTime > 0.0) {
						videoView.reportEvent("impression");

						videoView.impressionSent = true;
					}

					if (!videoView.startSent && currentTime > 0.0) {
						videoView.reportEvent("start");

						videoView.startSent = true;
						// After start, the tick ends, so quartiles are checked from the next tick
						// on.
						continue;
					}

					if (totalTime > 0.0) {
						double timeRemaining = totalTime - currentTime;
						double remainingRatio = timeRemaining / totalTime;
						// 15000 of 60000 ms played gives 25.
						videoView.playedPercent = videoView.roundToTwoDecimals(100D - remainingRatio * 100D);

						// Each tick reports at most one milestone. A jump straight to 60% sends
						// first quartile now and midpoint on a later tick.
						if (videoView.playedPercent >= 25D && !videoView.firstQuartileSent) {
							videoView.firstQuartileSent = true;
							videoView.reportEvent("firstquartile");
							continue;
						}

						if (videoView.playedPercent >= 50D && !videoView.midpointSent) {
							videoView.midpointSent = true;
							videoView.reportEvent("midpoint");
							continue;
						}

						if (videoView.playedPercent >= 75D && !videoView.thirdQuartileSent) {
							videoView.thirdQuartileSent = true;
							videoView.reportEvent("thirdquartile");
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

}
