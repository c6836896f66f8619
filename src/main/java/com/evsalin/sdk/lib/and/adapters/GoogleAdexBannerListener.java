/*
 * Forwards a banner's library callbacks to the owning CustomAdaptergoogleadex. A failed load
 * becomes failure type 1, opening an impression, leaving the app a click, and loading becomes
 * readiness with the banner view.
 */
package com.evsalin.sdk.lib.and.adapters;

import com.google.android.gms.ads.AdListener;

class GoogleAdexBannerListener extends AdListener {

    final CustomAdaptergoogleadex adapter;

    GoogleAdexBannerListener(CustomAdaptergoogleadex adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAdClosed() {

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
        // Hands over the banner to be added to the EvsalinView.
        adapter.adEventReady(adapter.bannerView);
    }

}
