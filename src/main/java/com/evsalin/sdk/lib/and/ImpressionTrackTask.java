/*
 * Sends each impression tracker url of the ad in turn on the calling thread, each as a
 * TrackingRequestTask labelled "impression".
 */
package com.evsalin.sdk.lib.and;

/**
 * Sends the ad's impression trackers.
 */
class ImpressionTrackTask implements Runnable {

	final EvsalinView adView;

	final EvsalinAd ad;

	ImpressionTrackTask(final EvsalinView adView, final EvsalinAd ad) {
		this.adView = adView;
		this.ad = ad;
	}

	public void run() {
		for (String url : ad.impressionTrackers) {
			new TrackingRequestTask(adView, url, "impression").run();
		}
	}
}
