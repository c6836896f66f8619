/*
 * Click handler for the ad close button: it cancels the interstitial dialog if one is showing,
 * then asks the ad view to close.
 */
package com.evsalin.sdk.lib.and;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {

	final EvsalinView adView;

	CloseButtonListener(final EvsalinView adView) {
		this.adView = adView;
	}

	@Override
	public void onClick(final View view) {
		// The null and isShowing checks let the same button work when no dialog was ever created
		// or it is already gone.
		if ((adView.interstitialDialog != null) && (adView.interstitialDialog.isShowing())) {
			adView.interstitialDialog.cancel();
		}
		adView.vCloseView();
	}

}
