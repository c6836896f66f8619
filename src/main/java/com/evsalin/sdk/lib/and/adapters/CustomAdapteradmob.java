/*
 * Loads a Google Mobile Ads banner or interstitial for an EvsalinAd and reports its events through
 * the base adEvent methods. loadAd first lets the base class store the view, ad and key. It then
 * checks that the library classes are present, marks the adapter supported and picks the banner or
 * interstitial path by ad type. Listener callbacks drive the rest: a loaded banner is handed to
 * adEventReady, while an interstitial waits for showinterstitial. Cleanup drops the interstitial
 * and destroys the banner.
 */
package com.evsalin.sdk.lib.and.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evsalin.sdk.lib.and.EvsalinAd;
import com.evsalin.sdk.lib.and.EvsalinUtil;
import com.evsalin.sdk.lib.and.EvsalinView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class CustomAdapteradmob extends CustomAdapterImpl {

    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Package-private so AdmobBannerListener can pass the loaded banner to adEventReady.
     */
    AdView bannerView;

    public CustomAdapteradmob(Context context) {
        super(context);
    }

    @Override
    public void loadAd(Handler handler, EvsalinView evsalinView, EvsalinAd ad, String key) {
        // Must run first, because the adEvent methods used below do nothing until the base class
        // holds the EvsalinView.
        super.loadAd(handler, evsalinView, ad, key);

        try {
            EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Admob checking classes  ");
            Class.forName("com.google.android.gms.ads.AdView");
            Class.forName("com.google.android.gms.ads.AdListener");
            Class.forName("com.google.android.gms.ads.AdRequest");
            Class.forName("com.google.android.gms.ads.AdSize");
        } catch (ClassNotFoundException e) {

            // The SDK is not available so do not try to show ads.
            super.setSupported(false);
            // A missing class leaves the adapter unsupported and reports failure type 3 without
            // creating any ad.
            adEventLoadFailed(3);
            return;
        }

        super.setSupported(true);
        if (ad.getAdType() == 1) {
            loadBanner(mContext, ad);
        } else if (ad.getAdType() == 2) {
            loadInterstitial(mContext, ad);
        } else {
            // Any ad type other than 1 or 2 is reported as failure type 4.
            adEventLoadFailed(4);
        }
    }

    private void loadBanner(Context context, EvsalinAd ad) {
        EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Admob Load Banner");
        // The stored context is cast to Activity, so a banner load throws ClassCastException if
        // the adapter was built with another kind of Context.
        bannerView = new AdView((Activity) mContext);
        // AdSize takes its width and height in density-independent pixels, which is why the
        // unscaled values are used.
        AdSize size = new AdSize(ad.getUnscaledWidth(), ad.getUnscaledHeight());
        bannerView.setAdSize(size);
        String admobkey = ad.getAdapterKey(0);
        // Escaped slashes in the key are unescaped; for example, abc\/123 becomes abc/123 before
        // it is used as the ad unit ID.
        if (admobkey.contains("\\/"))
            admobkey = admobkey.replace("\\/", "/");

        bannerView.setAdUnitId(admobkey);
        bannerView.setAdListener(new AdmobBannerListener(this));
        AdRequest request = new AdRequest.Builder().build();
        bannerView.loadAd(request);
    }

    private void loadInterstitial(Context context, EvsalinAd ad) {
        EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Admob Load Interstitial");
        interstitialAd = new InterstitialAd(context);
        String admobkey = ad.getAdapterKey(0);
        if (admobkey.contains("\\/"))
            admobkey = admobkey.replace("\\/", "/");

        interstitialAd.setAdUnitId(admobkey);
        interstitialAd.setAdListener(new AdmobInterstitialListener(this));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean showinterstitial() {

        // Shows an ad only for type 2 after loadInterstitial has created the interstitial; a
        // banner adapter returns false.
        if (getAd().getAdType() == 2
                && interstitialAd != null) {
            EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Admob Ad Show Interstitial");
            interstitialAd.show();

            return true;
        }
        return false;
    }

    @Override
    public void vEvsalinCleanup() {
        if (interstitialAd != null) {
            // The interstitial is released only by dropping the reference, while the banner is
            // destroyed through the library.
            interstitialAd = null;
            EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Admob Cleanup");
        }
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    /**
     * Start, stop and back-press need no work; destroy still reaches vEvsalinCleanup through the
     * inherited onAdmDestroy.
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
