package com.evsalin.sdk.lib.and;

/**
 * Renders the pending ad; posted to the view's handler once a reply has been read.
 */
class AdUpdater implements Runnable {

	final EvsalinView adView;

	AdUpdater(final EvsalinView adView) {
		this.adView = adView;
	}

	public void run() {
		adView.renderCurrentAd();
	}
}
