/*
 * Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), which the registry does
 * not serve: the callbacks an ad view or interstitial of this stand-in reports, all empty here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}

	/** Reason 1: invalid request (the stand-in's only failure, an empty ad unit id). */
	public void onAdFailedToLoad(int reason) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}
}
