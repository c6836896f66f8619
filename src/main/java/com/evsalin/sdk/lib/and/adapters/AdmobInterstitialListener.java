/*
 * Routes Google Mobile Ads interstitial callbacks to the owning CustomAdapteradmob and logs each
 * one; opening is reported as an impression and leaving the application as a click.
 */
package com.evsalin.sdk.lib.and.adapters;

import android.util.Log;

import com.evsalin.sdk.lib.and.EvsalinUtil;
import com.google.android.gms.ads.AdListener;

/**
 * Interstitial callbacks. Closing the ad completes it, which closes the EvsalinView.
 */
class AdmobInterstitialListener extends AdListener {

    final CustomAdapteradmob adapter;

    AdmobInterstitialListener(CustomAdapteradmob adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAdClosed() {
        EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Admob Ad closed");
        adapter.adEventCompleted();
    }

    @Override
    public void onAdFailedToLoad(int reason) {
        // Every load failure reaches the adapter as type 1; the library's reason code appears only
        // in the log.
        EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Admob Load Failed " + reason);
        adapter.adEventLoadFailed(1);

    }

    @Override
    public void onAdOpened() {
        EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Admob Ad Opened");
        adapter.adEventImpression();
    }


    @Override
    public void onAdLeftApplication() {
        EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Admob Ad Clicked");
        adapter.adEventClicked();
    }

    @Override
    public void onAdLoaded() {
        EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Admob Interstitial Ad Ready");

        // No view is passed because an interstitial is not added to the EvsalinView; it is shown
        // later through showinterstitial, and for type 2 adEventReady only notifies readiness.
        adapter.adEventReady(null);

    }

}
