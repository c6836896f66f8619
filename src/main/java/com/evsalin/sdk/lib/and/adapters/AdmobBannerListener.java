/*
 * Translates Google Mobile Ads banner callbacks into the adapter's adEvent calls and logs each
 * one. A failed load becomes failure type 1, opening counts as an impression, leaving the app
 * counts as a click, and a loaded ad hands over the banner view.
 */
package com.evsalin.sdk.lib.and.adapters;

import android.util.Log;

import com.evsalin.sdk.lib.and.EvsalinUtil;
import com.google.android.gms.ads.AdListener;

class AdmobBannerListener extends AdListener {

    final CustomAdapteradmob adapter;

    AdmobBannerListener(CustomAdapteradmob adapter) {
        this.adapter = adapter;
    }

    /**
     * Closing a banner has nothing to report.
     */
    @Override
    public void onAdClosed() {

    }


    @Override
    public void onAdFailedToLoad(int reason) {
        // The library's error code is only logged; the adapter receives type 1 whatever the
        // reason.
        EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Admob banner Load Failed " + reason);
        adapter.adEventLoadFailed(1);
    }

    @Override
    public void onAdOpened() {
        EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Admob banner impression");
        adapter.adEventImpression();
    }


    @Override
    public void onAdLeftApplication() {
        EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Admob banner clicked");
        adapter.adEventClicked();
    }

    @Override
    public void onAdLoaded() {
        EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Admob banner ready ");

        // Passes the banner so adEventReady can add it to the EvsalinView.
        adapter.adEventReady(adapter.bannerView);

    }

}
