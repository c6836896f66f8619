package com.evsalin.sdk.lib.and;

import android.util.Log;

/**
 * The view's listener for the ad views it creates.
 */
class ViewAdEventListener implements AdViewListener {

	final EvsalinView adView;

	ViewAdEventListener(final EvsalinView adView) {
		this.adView = adView;
	}

	public void onAnimationFinished() {
		EvsalinUtil.logMessage(null, Log.DEBUG, "Ad animation finished");
	}
}
