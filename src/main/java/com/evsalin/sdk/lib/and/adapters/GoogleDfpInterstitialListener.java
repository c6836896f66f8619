/*
 * Turns publisher interstitial callbacks into adEvent calls on CustomAdaptergoogledfp. Closing
 * completes the ad, and the load reason code is dropped in favour of failure type 1.
 */
package com.evsalin.sdk.lib.and.adapters;

import com.google.android.gms.ads.AdListener;

class GoogleDfpInterstitialListener extends AdListener {

    final CustomAdaptergoogledfp adapter;

    GoogleDfpInterstitialListener(CustomAdaptergoogledfp adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAdClosed() {
        adapter.adEventCompleted();
    }

    @Override
    public void onAdFailedToLoad(int reason) {
        adapter.adEventLoadFailed(1);

    }

    @Override
    public void onAdOpened() {
        adapter.adEventImpression();
    }


    @Override
    public void onAdLeftApplication() {
        adapter.adEventClicked();
    }

    @Override
    public void onAdLoaded() {
        // The view is null because the interstitial is shown later and is not added to the
        // EvsalinView.
        adapter.adEventReady(null);
    }

}
