/*
 * Loads a banner or interstitial through the Google Mobile Ads classes for an EvsalinAd and
 * forwards its events to the base adEvent methods via GoogleAdexBannerListener and
 * GoogleAdexInterstitialListener. The base class stores the view, ad and key before anything else.
 * The library's presence is then checked, and the ad type selects the load path. A loaded banner
 * is handed over by its listener, while an interstitial is held until showinterstitial.
 */
package com.evsalin.sdk.lib.and.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.evsalin.sdk.lib.and.EvsalinAd;
import com.evsalin.sdk.lib.and.EvsalinView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class CustomAdaptergoogleadex extends CustomAdapterImpl {
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Package-private so GoogleAdexBannerListener can hand it to adEventReady.
     */
    AdView bannerView;

    public CustomAdaptergoogleadex(Context context) {
        super(context);
    }

    @Override
    public void loadAd(Handler handler, EvsalinView evsalinView, EvsalinAd ad, String key) {
        // Runs first so that failures reported below reach the EvsalinView.
        super.loadAd(handler, evsalinView, ad, key);

        try {
            Class.forName("com.google.android.gms.ads.AdView");
            Class.forName("com.google.android.gms.ads.AdListener");
            Class.forName("com.google.android.gms.ads.AdRequest");
            Class.forName("com.google.android.gms.ads.AdSize");
        } catch (ClassNotFoundException e) {

            // The SDK is not available so do not try to show ads.
            super.setSupported(false);
            // Without the library the adapter stays unsupported and reports failure type 3.
            adEventLoadFailed(3);
            return;
        }

        super.setSupported(true);
        if (ad.getAdType() == 1) {
            loadBanner(mContext, ad);
        } else if (ad.getAdType() == 2) {
            loadInterstitial(mContext, ad);
        } else {
            // Ad types other than 1 (banner) and 2 (interstitial) fail with type 4.
            adEventLoadFailed(4);
        }
    }

    private void loadBanner(Context context, EvsalinAd ad) {
        // Requires the stored context to be an Activity; any other Context makes this cast throw.
        bannerView = new AdView((Activity) mContext);
        AdSize size = new AdSize(ad.getUnscaledWidth(), ad.getUnscaledHeight());
        bannerView.setAdSize(size);
        String admobkey = ad.getAdapterKey(0);
        // The key at index 0 has its escaped slashes undone, turning abc\/123 into abc/123, before
        // it is used as the ad unit ID.
        if (admobkey.contains("\\/"))
            admobkey = admobkey.replace("\\/", "/");

        bannerView.setAdUnitId(admobkey);
        bannerView.setAdListener(new GoogleAdexBannerListener(this));
        AdRequest request = new AdRequest.Builder().build();
        bannerView.loadAd(request);
    }

    private void loadInterstitial(Context context, EvsalinAd ad) {
        interstitialAd = new InterstitialAd(context);
        String admobkey = ad.getAdapterKey(0);
        if (admobkey.contains("\\/"))
            admobkey = admobkey.replace("\\/", "/");

        interstitialAd.setAdUnitId(admobkey);
        interstitialAd.setAdListener(new GoogleAdexInterstitialListener(this));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean showinterstitial() {

        // Returns true only for a type 2 ad whose interstitial object exists; otherwise nothing is
        // shown.
        if (getAd().getAdType() == 2
                && interstitialAd != null) {
            interstitialAd.show();

            return true;
        }
        return false;
    }

    @Override
    public void vEvsalinCleanup() {
        if (interstitialAd != null) {
            // The interstitial is released by dropping the reference, and the banner is destroyed
            // through the library.
            interstitialAd = null;
        }
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    /**
     * These hooks need no work; the inherited onAdmDestroy still calls vEvsalinCleanup.
     */
    @Override
    public void onAdmStart() {

    }

    @Override
    public void onAdmStop() {

    }

    @Override
    public void onAdmBackPressed() {

    }


}
