package com.evsalin.sdk.lib.and;

/**
 * Posted by EvsalinLoadingViewCustom for the view's time out; acts as LoadingTimeoutRunnable does.
 */
class CustomLoadingTimeoutRunnable extends LoadingTimeoutRunnable {

	CustomLoadingTimeoutRunnable(final EvsalinLoadingViewCustom loadingView) {
		super(loadingView);
	}

	@Override
	EvsalinView adView() {
		return ((EvsalinLoadingViewCustom) loadingView).adView;
	}
}
