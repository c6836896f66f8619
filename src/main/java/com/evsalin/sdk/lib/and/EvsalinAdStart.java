/*
 * Launch activity that shows an interstitial ad before starting ClientGame, with up to two ad
 * attempts. onStart loads the primary zone into a full-screen container behind a loading view, and
 * the EvsalinViewCallback methods react to ready, clicked, failed or completed ads. The first
 * failure sets firstAttemptFailed and posts MSG_LAUNCH_GAME to the handler; a later failure posts
 * MSG_FINISH, and a later onStart with firstAttemptFailed set loads the fallback zone instead. The
 * adClicked and thirdPartyReady flags make the onStart that follows a clicked or third-party ad
 * skip loading. When a GCM sender id is set, onCreate also registers the device and reports its
 * registration id with phone identifiers on a background thread.
 */
package com.evsalin.sdk.lib.and;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.widget.FrameLayout;

import com.evsalin.sdk.lib.exhandler.ExceptionHandler;
import com.evsalin.sdk.lib.vgcm.GCMRegistrar;

public class EvsalinAdStart extends Activity implements EvsalinViewCallback {

    EvsalinView adView = null;
    String defaultZoneId = "YOUR_ZONE_ID";
    private String fallbackZoneId = "YOUR_ZONE_ID";
    private String parentId = "";
    /**
     * Static and public, so it can be set before onCreate runs; registerGcm is called only when it
     * is non-empty.
     */
    public static String gcmSenderId = ""; //sender id
    FrameLayout container = null;
    /**
     * Static; onCreate replaces it with the app label prefixed by a space, or with "Game" when the
     * label is null.
     */
    public static String appName = "Evsalin";
    private Handler handler = null;
    private boolean usePrimaryZone = true;
    private boolean useFallbackZone = true;
    private boolean showNetworkError = false;
    /**
     * Set to the most recently created instance in onCreate and used by the static relaunchSelf to
     * start this activity again.
     */
    private static Context appContext = null;
    private boolean adClicked = false; // no ad click
    /**
     * Becomes true at the first failed or completed ad; it selects the fallback zone in onStart
     * and turns the next failure into MSG_FINISH.
     */
    private boolean firstAttemptFailed = false;
    /**
     * True while a third-party interstitial is shown, so the onStart that follows it does not load
     * another ad.
     */
    private boolean thirdPartyReady = false;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        appContext = this;

        // The handler must exist before any callback calls sendMessage.
        handler = new EvsalinHandler(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //register for activity uncaught exception
        ExceptionHandler.register(this);

        container = new FrameLayout(this);
        try {
            ApplicationInfo applicationInfo = getApplicationInfo();
            PackageManager packageManager = getPackageManager();
            CharSequence appNameCh = packageManager.getApplicationLabel(applicationInfo);
            if (appNameCh != null) {
                // For a label such as Puzzle the name becomes " Puzzle", which later reads as "
                // Puzzle requires a valid internet connection". Any exception from the lookup is
                // ignored and leaves the previous value.
                appName = " " + appNameCh.toString();
            } else {
                appName = "Game";
            }
        } catch (Exception e) {
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        container.setLayoutParams(params);

        //inject GCM
        if (gcmSenderId.length() > 0) {
            registerGcm(this);
        }

        setContentView(container);

        // A non-empty parentId is handed to EvsalinView before onStart creates any ad view.
        if (parentId.length() > 0) {
            EvsalinView.vSetParID(parentId);
        }

    }

    protected void launchGame() {
        try {
            // Clears the click flag and the ad views before starting ClientGame in a new task; if
            // starting it throws, this activity finishes instead.
            adClicked = false;
            container.removeAllViews();
            adView = null;
            Intent intent = new Intent(this, ClientGame.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            finish();
        }

    }

    /**
     * Replaces whatever the container shows with a loading screen over a new EvsalinView. The
     * custom loading view is used only when the admofiloading.jpg asset exists.
     */
    private void loadAd(String zoneId) {
        FrameLayout loadingContainer = new FrameLayout(this);
        loadingContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        container.removeAllViews();
        adView = null;
        adView = new EvsalinView(this, zoneId, EvsalinView.TYPE_INTERSTITIAL, this);
        if (EvsalinLoadingViewCustom.canUseCustom(this)) {
            loadingContainer.addView(new EvsalinLoadingViewCustom(this, adView), params);
        } else {
            loadingContainer.addView(new EvsalinLoadingViewB(this, adView), params);
        }
        container.addView(loadingContainer);
        // The fetch starts only after the loading view is in the container; the loading view's
        // timeout timer already started in its constructor.
        adView.startfetch();
    }

    private void sendMessage(String message, int what) {
        // Message.obtain reuses a pooled message aimed at handler; the text travels in obj and the
        // code in what, for EvsalinHandler to act on.
        Message msg = Message.obtain(handler, what);
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("EVSALIN", "init:onStart");
        // Example: the primary load fails, so a callback sets firstAttemptFailed and posts
        // MSG_LAUNCH_GAME; when this activity starts again, this branch sees firstAttemptFailed
        // and loads fallbackZoneId, and a second failure posts MSG_FINISH.
        if (adClicked == false && thirdPartyReady == false)
        {
            if (firstAttemptFailed == false)//first attempt
            {
                if (usePrimaryZone == true) {
                    loadAd(defaultZoneId);
                } else {
                    // With the primary zone disabled, the first attempt counts as failed without
                    // any load.
                    firstAttemptFailed = true;
                    sendMessage("", EvsalinHandler.MSG_LAUNCH_GAME);
                }
            } else //first attempt failed, try second attempt
            {
                if (useFallbackZone == true) {
                    loadAd(fallbackZoneId);
                } else {
                    sendMessage("", EvsalinHandler.MSG_FINISH);
                }
            }
        } else {
            //Back from a clicked or third party ad: do not load again, only reset the flags
            adClicked = false;
            thirdPartyReady = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onAdmCompleted(EvsalinView evsalinView) {
        // Stops further fetching, empties the container and destroys the adView field; errors from
        // destroy are ignored.
        evsalinView.setFetchingAdsEnabled(false);
        container.removeAllViews();
        try {
            adView.destroy();
        } catch (Exception e) {
        }

        {
            // A completed ad counts like a failure: the first one posts MSG_LAUNCH_GAME, any later
            // one MSG_FINISH.
            if (firstAttemptFailed == false) {
                firstAttemptFailed = true;
                sendMessage("", EvsalinHandler.MSG_LAUNCH_GAME);//Launch client if No ad is available
            } else {
                sendMessage("", EvsalinHandler.MSG_FINISH);//Finish if no ad after two attempts
            }
        }
    }

    @Override
    public void onAdmAdLoaded(EvsalinView evsalinView, boolean isInterstitial) {
        if (isInterstitial) //in app ad
        {
            // A loaded third-party interstitial is treated like a click, so the next onStart does
            // not load another ad.
            if (evsalinView.bIsThirdPartyInterstitial) {
                adClicked = true;
            }
        }
    }

    @Override
    public void onAdmAdReady(EvsalinView evsalinView) {
        // Records whether the ad is third-party before showing it, because onStart checks this
        // flag when the activity comes back.
        if (evsalinView.bIsThirdPartyInterstitial){
            //true for third party ad
            thirdPartyReady = true;
        } else {
            thirdPartyReady = false;
        }
        evsalinView.showInterstitial();
    }

    @Override
    public void onAdmException(EvsalinView evsalinView, Exception exception) {
        if (firstAttemptFailed == true) {
            sendMessage("", EvsalinHandler.MSG_FINISH);
        } else {
            sendMessage("", EvsalinHandler.MSG_LAUNCH_GAME);
            firstAttemptFailed = true;
        }
    }

    @Override
    public void onAdmIllegalHttpStatusCode(EvsalinView evsalinView, int responseCode, String url) {
        if (firstAttemptFailed == true) {
            sendMessage("", EvsalinHandler.MSG_FINISH);
        } else {
            sendMessage("", EvsalinHandler.MSG_LAUNCH_GAME);
            firstAttemptFailed = true;
        }
    }

    @Override
    public void onAdmAdClicked(EvsalinView evsalinView) {
        adClicked = true;
    }

    @Override
    public void onAdmErrorNoNetwork(EvsalinView evsalinView) {
        // With showNetworkError on, the first network failure shows an alert and finishes;
        // otherwise it follows the same two-step rule as the other failures.
        if (showNetworkError && firstAttemptFailed == false) {
            sendMessage(appName + " requires a valid internet connection", EvsalinHandler.MSG_ALERT_AND_FINISH);

        } else {
            if (firstAttemptFailed == true) {
                sendMessage("", EvsalinHandler.MSG_FINISH);
            } else {
                sendMessage("", EvsalinHandler.MSG_LAUNCH_GAME);
                firstAttemptFailed = true;
            }
        }
    }

    @Override
    public void onAdmNoAd(EvsalinView evsalinView) {
        if (firstAttemptFailed == true) {
            sendMessage("", EvsalinHandler.MSG_FINISH);
        } else {
            sendMessage("", EvsalinHandler.MSG_LAUNCH_GAME);
            firstAttemptFailed = true;
        }
    }

    public static boolean relaunchSelf(boolean sendKill) {
        try {
            // Uses the static appContext; if it is still null the call throws, the exception is
            // swallowed and true is returned anyway. CLEAR_TOP brings an existing instance of this
            // activity to the top, closing the activities above it.
            Intent intent = new Intent(appContext, EvsalinAdStart.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            appContext.startActivity(intent);
        } catch (Exception e) {
        }
        return true;
    }

    public static void relaunch(int pid) {
        relaunchSelf(true);
    }

    public void registerGcm(Context context) {
        try {
            try {
                EvsalinUtil.logMessage(null, Log.DEBUG, "init:vRegisterGCM");
                // The device and manifest checks run in their own try, so a failure there is
                // printed but registration still goes ahead.
                GCMRegistrar.checkDevice(context);
                GCMRegistrar.checkManifest(context);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            String regId = GCMRegistrar.getRegistrationId(context);

            // When no registration id is stored, registers with gcmSenderId and reads the id
            // again; only a non-empty id is reported.
            if (regId == "") {
                // Automatically registers application on startup.
                GCMRegistrar.register(context, gcmSenderId);
                regId = GCMRegistrar.getRegistrationId(context);
            }
            if (regId.length() > 0) {
                this.reportDevice(regId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportDevice(String regId) {
        try {
            if (regId.length() > 0) {
                try {
                    // Reads the device id and subscriber id from TelephonyManager and sends them
                    // with regId; any exception here is swallowed, so nothing is sent.
                    final TelephonyManager mTelephonyMgr = (TelephonyManager) getApplicationContext().getSystemService(
                            Context.TELEPHONY_SERVICE);
                    String imei = mTelephonyMgr.getDeviceId();

                    String imsi = mTelephonyMgr.getSubscriberId();
                    this.sendToServer(regId, imei, imsi);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendToServer(String registrationId, String imei, String imsi) {
        // GcmSender runs on a new thread, so the send stays off the UI thread.
        new Thread(new GcmSender(this, imei, imsi, registrationId)).start();
    }

    final void showOnUiThread(String message) {
        // Posts a UiMessageRunnable for this message to the UI thread, so it can be called from
        // any thread.
        runOnUiThread(new UiMessageRunnable(this, message));
    }

    final void showAlert(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(appName);
            // The dialog cannot be dismissed with Back, and its only button uses
            // EmptyDialogClickListener; failures to build or show it are ignored.
            builder.setMessage(message).setCancelable(false).setPositiveButton("Ok", new EmptyDialogClickListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
        }
    }
}
