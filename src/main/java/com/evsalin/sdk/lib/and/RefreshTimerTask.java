package com.evsalin.sdk.lib.and;

import java.util.TimerTask;

/**
 * Fetches the next ad each time the refresh timer fires.
 */
class RefreshTimerTask extends TimerTask {

	final EvsalinView adView;

	RefreshTimerTask(final EvsalinView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		adView.fetchAd(false);
	}
}
