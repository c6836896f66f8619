/*
 * Sends each click tracker url of the ad in turn on the calling thread, each as a
 * TrackingRequestTask labelled "click".
 */
package com.evsalin.sdk.lib.and;

/**
 * Sends the ad's click trackers.
 */
class ClickTrackTask implements Runnable {

	final EvsalinView adView;

	final EvsalinAd ad;

	ClickTrackTask(final EvsalinView adView, final EvsalinAd ad) {
		this.adView = adView;
		this.ad = ad;
	}

	public void run() {
		for (String url : ad.clickTrackers) {
			new TrackingRequestTask(adView, url, "click").run();
		}
	}
}
