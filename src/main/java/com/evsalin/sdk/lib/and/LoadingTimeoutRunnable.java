package com.evsalin.sdk.lib.and;

import android.view.View;

/**
 * Posted by EvsalinLoadingViewB for the view's time out: when the wait runs out while the loading
 * screen is still up and no ad is on screen, the attempt ends as a missing ad does.
 */
class LoadingTimeoutRunnable implements Runnable {

	/** The loading view. */
	final View loadingView;

	LoadingTimeoutRunnable(final View loadingView) {
		this.loadingView = loadingView;
	}

	/** The ad view that the loading view waits for. */
	EvsalinView adView() {
		return ((EvsalinLoadingViewB) loadingView).adView;
	}

	public void run() {
		EvsalinView adView = adView();
		// A loading view that has been taken off the screen belongs to an attempt that already
		// ended. An interstitial in its dialog or a third-party one in its own screen is an ad on
		// screen: its close ends the wait instead.
		if (!loadingView.isShown() || adView.bIsThirdPartyInterstitial
				|| (adView.interstitialDialog != null && adView.interstitialDialog.isShowing())) {
			return;
		}
		// Same as an "na" reply: no-ad is reported, then the view is closed, which also stops the
		// request still running.
		adView.notifyListenerNoAd();
		adView.vCloseView();
	}
}
