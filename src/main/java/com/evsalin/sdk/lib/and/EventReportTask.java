package com.evsalin.sdk.lib.and;

/**
 * Sends the trackers of one video event (impression, start, quartiles, complete, pause, resume).
 */
class EventReportTask implements Runnable {

	final EvsalinVideoView videoView;

	final String event;

	EventReportTask(final EvsalinVideoView videoView, final String event) {
		this.videoView = videoView;
		this.event = event;
	}

	public void run() {
		for (String url : videoView.ad.getEventTrackers(event)) {
			new TrackingRequestTask(videoView.adView, url, event).run();
		}
	}
}
