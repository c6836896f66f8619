package com.evsalin.sdk.lib.and.adapters;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.evsalin.sdk.lib.and.EvsalinAd;
import com.evsalin.sdk.lib.and.EvsalinLifecycleListener;
import com.evsalin.sdk.lib.and.EvsalinUtil;
import com.evsalin.sdk.lib.and.EvsalinView;
import com.evsalin.sdk.lib.and.offers.EvsalinReward;

/**
 * Base for network adapters. Subclasses load the network's ad and report its events through the
 * adEvent methods, which forward to the owning EvsalinView.
 */
public abstract class CustomAdapterImpl implements EvsalinLifecycleListener {

    private EvsalinView evsalinView = null;
    private Handler handler;
    private EvsalinAd ad;
    private String adUnitKey = "";
    public Context mContext;
    private boolean supported = false;

    public CustomAdapterImpl(Context context) {
        mContext = context;
    }

    /**
     * Subclasses call this first. The handler, view, ad and key stored here are what every event
     * method relies on.
     */
    public void loadAd(Handler handler, EvsalinView evsalinView, EvsalinAd ad, String key) {
        this.evsalinView = evsalinView;
        this.ad = ad;
        adUnitKey = key;
        EvsalinUtil.logMessage(null, Log.DEBUG, "init:EvsalinAdapters " + adUnitKey);
        this.handler = handler;
        this.evsalinView = evsalinView;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    /**
     * Reports failure under this adapter's key and passes the error type through unchanged.
     */
    public void adEventLoadFailed(int errorType) {
        if (evsalinView != null) {
            evsalinView.vThirdPartyAdFailed(adUnitKey, errorType);
        }
    }


    /**
     * Same as above with error type 4.
     */
    public void adEventLoadFailed() {
        if (evsalinView != null) {
            evsalinView.vThirdPartyAdFailed(adUnitKey, 4);
        }
    }

    public void adEventClicked() {
        if (evsalinView != null) {
            evsalinView.sendClickTrack(ad);
        }
    }

    public void adEventImpression() {
        if (evsalinView != null) {
            evsalinView.sendImpressionTrack(ad);
        }
    }

    /**
     * A finished ad is reported by closing the EvsalinView.
     */
    public void adEventCompleted() {
        if (evsalinView != null) {
            evsalinView.vCloseView();
        }
    }

    public EvsalinAd getAd() {
        return ad;
    }

    /**
     * loadAd must have run first, since ad and evsalinView are used here without null checks. A
     * banner (type 1) with a null view is reported as failure type 4, with no ready notification.
     */
    public void adEventReady(View v) {

        // ad type 2: interstitial, 1: banner
        if (ad.getAdType() == 2) {
            boolean adLoadFailed = evsalinView.adLoadFailed;
        } else if (ad.getAdType() == 1) {
            if (v == null) {
                this.adEventLoadFailed(4);
                return;
            } else {
                evsalinView.vAddView(v);
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }
        evsalinView.notifyListenerAdReady();
    }

    @Override
    public void vEvsalinCleanup() {

    }

    @Override
    public void onAdmBackPressed() {

    }

    @Override
    public void onAdmCreate() {

    }

    @Override
    public void onAdmStart() {

    }

    @Override
    public void onAdmResume() {

    }

    @Override
    public void onAdmPause() {

    }

    @Override
    public void onAdmStop() {

    }

    @Override
    public void onAdmDestroy() {
        // Destroy delegates to cleanup, so subclasses release resources only in vEvsalinCleanup.
        vEvsalinCleanup();
    }

    @Override
    public boolean showinterstitial() {
        return false;
    }

    /**
     * Reward events are dropped when there is no view or no wallet instance.
     */
    public void adEventRewardSuccess(EvsalinReward adReward) {
        if (evsalinView == null || evsalinView.getWalletInstance() == null)
            return;

        evsalinView.getWalletInstance().notifyListenerRewardSuccess(adReward);
    }

    public void adEventRewardFailed(EvsalinReward adReward) {
        if (evsalinView == null || evsalinView.getWalletInstance() == null)
            return;

        evsalinView.getWalletInstance().notifyListenerRewardFailed(adReward);
    }

}
