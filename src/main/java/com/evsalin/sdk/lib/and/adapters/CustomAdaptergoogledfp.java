/*
 * Loads a banner or interstitial through the Google Mobile Ads publisher classes (PublisherAdView,
 * PublisherInterstitialAd and PublisherAdRequest) for an EvsalinAd. The base loadAd records the
 * view, ad and key first, a class probe decides support, and ad type 1 or 2 chooses the banner or
 * interstitial path. GoogleDfpBannerListener and GoogleDfpInterstitialListener turn the library
 * callbacks into adEvent calls. The interstitial is shown only when showinterstitial is called.
 */
package com.evsalin.sdk.lib.and.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.evsalin.sdk.lib.and.EvsalinAd;
import com.evsalin.sdk.lib.and.EvsalinView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class CustomAdaptergoogledfp extends CustomAdapterImpl {
    private PublisherInterstitialAd interstitialAd;
    /**
     * Package-private so GoogleDfpBannerListener can pass it to adEventReady.
     */
    PublisherAdView bannerView;

    public CustomAdaptergoogledfp(Context context) {
        super(context);
    }

    @Override
    public void loadAd(Handler handler, EvsalinView evsalinView, EvsalinAd ad, String key) {
        // Must come before the checks below, since adEventLoadFailed reports nothing until the
        // base class has the EvsalinView.
        super.loadAd(handler, evsalinView, ad, key);


        try {
            // The probe loads the four core Google Mobile Ads classes by name.
            Class.forName("com.google.android.gms.ads.AdView");
            Class.forName("com.google.android.gms.ads.AdListener");
            Class.forName("com.google.android.gms.ads.AdRequest");
            Class.forName("com.google.android.gms.ads.AdSize");

        } catch (ClassNotFoundException e) {

            // The SDK is not available so do not try to show ads.
            super.setSupported(false);
            // Failure type 3 marks a missing library, and no ad object is created.
            adEventLoadFailed(3);
            return;
        }

        super.setSupported(true);
        // Type 1 loads a banner, type 2 loads an interstitial, and any other type is reported as
        // failure type 4.
        if (ad.getAdType() == 1) {
            loadBanner(mContext, ad);
        } else if (ad.getAdType() == 2) {
            loadInterstitial(mContext, ad);
        } else
            adEventLoadFailed(4);

    }

    private void loadBanner(Context context, EvsalinAd ad) {
        // Because of this cast, a banner can only be loaded when the adapter was created with an
        // Activity.
        bannerView = new PublisherAdView((Activity) mContext);
        AdSize size = new AdSize(ad.getUnscaledWidth(), ad.getUnscaledHeight());
        // setAdSizes receives a single size built from the unscaled width and height.
        bannerView.setAdSizes(size);
        String admobkey = ad.getAdapterKey(0);
        // Escaped slashes in the key are unescaped, so abc\/123 is used as abc/123.
        if (admobkey.contains("\\/"))
            admobkey = admobkey.replace("\\/", "/");

        bannerView.setAdUnitId(admobkey);
        bannerView.setAdListener(new GoogleDfpBannerListener(this));
        PublisherAdRequest request = new PublisherAdRequest.Builder().build();
        bannerView.loadAd(request);
    }

    private void loadInterstitial(Context context, EvsalinAd ad) {
        interstitialAd = new PublisherInterstitialAd(context);
        String admobkey = ad.getAdapterKey(0);
        if (admobkey.contains("\\/"))
            admobkey = admobkey.replace("\\/", "/");

        interstitialAd.setAdUnitId(admobkey);
        interstitialAd.setAdListener(new GoogleDfpInterstitialListener(this));
        interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
    }

    @Override
    public boolean showinterstitial() {

        // Returns true only for type 2 when an interstitial object is present.
        if (getAd().getAdType() == 2
                && interstitialAd != null) {
            interstitialAd.show();

            return true;
        }
        return false;
    }

    @Override
    public void vEvsalinCleanup() {
        // Cleanup drops the interstitial reference and destroys the banner view.
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    /**
     * Start, stop and back-press are empty; destroy reaches vEvsalinCleanup through the base
     * class.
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
