/*
 * Serves ads inside a FrameLayout: it requests them on a background thread, renders each result
 * with a renderer chosen by its render type, and shows it inline or in an InterstitialDialog. The
 * constructors gather display, telephony and stored partner data. startfetch checks the network
 * and calls fetchAd, which runs an AdRequestTask on requestThread. renderCurrentAd then promotes
 * pendingAd to currentAd and picks a rich media, web, video, text, native or adapter path.
 * fetchingEnabled, requestThread and refreshTimer are shared state: disabling fetching interrupts
 * the request and cancels the timer, and for adType 1 a Timer runs RefreshTimerTask every
 * refreshSeconds while the view is attached and focused. Host lifecycle events are forwarded to
 * currentAd.adRenderer, and vCloseView tears down the views, the callback and the dialog once per
 * fetch.
 */
package com.evsalin.sdk.lib.and;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evsalin.sdk.lib.and.adapters.CustomAdapterFactory;
import com.evsalin.sdk.lib.and.adapters.CustomAdapterImpl;
import com.evsalin.sdk.lib.and.offers.EvsalinOffersCallback;
import com.evsalin.sdk.lib.and.offers.EvsalinWallet;
import com.evsalin.sdk.lib.and.richmedia.EvsalinMraidView;
import com.evsalin.sdk.lib.and.utils.AndroidVersion;
import com.evsalin.sdk.lib.and.utils.ButtonDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.http.message.BasicNameValuePair;

/**
 * EvsalinView to show ads.
 */
public class EvsalinView extends FrameLayout {

    /**
     * Alpha for the top colour of the gradient in drawGradientBackground; 127 of 255 is about half
     * opacity.
     */
    private final int gradientAlpha = 127;
    /**
     * Share of the bounds height covered by the gradient, with a solid fill below it. For a 100 px
     * tall rect the gradient covers rows 0 to 73 and the solid band covers 73 to 100.
     */
    private final double gradientSplitRatio = 0.7375;

    /**
     * Ad being displayed. renderCurrentAd copies it from pendingAd, and the lifecycle forwarding
     * methods read it inside try blocks, so a null value there is absorbed.
     */
    EvsalinAd currentAd = null;
    /**
     * Ad returned by the last request and not yet rendered; renderCurrentAd copies it into
     * currentAd, and a null value hides the view.
     */
    EvsalinAd pendingAd = null;
    private int textColor = Color.WHITE;
    private int backgroundColor = Color.TRANSPARENT;
    /**
     * Seconds between refreshes for adType 1. Zero disables the timer, and readAttributes raises
     * any other value below 30 to 45.
     */
    private int refreshSeconds = 45;
    /**
     * Defaults to interstitial (2). In this class 0 selects the text banner, 1 enables the refresh
     * timer and 3 enables native ad handling.
     */
    int adType = TYPE_INTERSTITIAL;
    /**
     * createAnimation recognises "fade", "left_to_right" and "top_down"; any other value gives a
     * null animation.
     */
    private String animationType = "left_to_right";
    /**
     * When read from XML, readAttributes clamps it to the range 10 to 20.
     */
    private int textSize = 18;
    EvsalinViewCallback viewCallback = null;
    /**
     * Non-null only while a periodic refresh is scheduled. setRefreshTimer checks it so that it
     * never starts a second timer.
     */
    private Timer refreshTimer = null;
    public static final int TYPE_TEXT_BANNER = 0;
    static final int TYPE_INTERSTITIAL = 2;

    /**
     * Same value as View.GONE.
     */
    public static final int VISIBILITY_GONE = 8;

    /**
     * Holds "F", "M" or an empty string; setGender stores nothing else.
     */
    String gender = "";
    String age = "";

    /**
     * Stays empty unless readTelephonyInfo gets a non-null id. getUniqId tries the subscriber id
     * first and this second.
     */
    String deviceId = "";
    private String simOperator = "";
    String subscriberId = "";
    /**
     * Set together with mobileNetworkCode from the SIM operator string: the first three characters
     * here, the rest there.
     */
    String mobileCountryCode = "";
    String mobileNetworkCode = "";

    String appId = "";

    public int timeoutSeconds = 15;

    int bannerDimension = 0;

    public int maxRetries = 10;

    /**
     * While below 5, startfetch checks connectivity first and stops with onAdmErrorNoNetwork when
     * the network is "offline".
     */
    int adDelay = 0;

    String userAgent = "";

    /**
     * Result of EvsalinUtil.getNetwork; startfetch refreshes it only when adDelay is below 5.
     */
    String networkType = "";
    /**
     * When true, showInterstitial gives the display to currentAd.adRenderer instead of the dialog.
     * Each renderCurrentAd resets it before it decides the render path.
     */
    public boolean bIsThirdPartyInterstitial = false;

    /**
     * Makes vCloseView run its teardown and onAdmCompleted once; startfetch clears it so the next
     * ad can be closed again.
     */
    private boolean closed = false;

    /**
     * Created on first use by showInterstitial. While it is showing, vAddView sends new content
     * into it instead of this view.
     */
    InterstitialDialog interstitialDialog = null;

    private ImageView closeButton = null;
    FrameLayout closeButtonLayout = null;
    /**
     * Static, so every instance shares it; each layout constructor overwrites it with the current
     * display width.
     */
    public static int screenWidth = 320;
    public boolean adLoadFailed = false;
    /**
     * Names of failed adapters, each prefixed with "_"; vThirdPartyAdFailed appends a name only
     * when it is not already a substring.
     */
    public String failedNetworks = "";
    /**
     * Holds "NA" until an adapter fails, then the adapter name, "_x_" and the error code.
     */
    public String lastFailureReason = "NA";

    /**
     * Passed to renderers, tasks and postDelayed calls. The Activity constructors replace the one
     * built by the layout constructor they delegate to.
     */
    Handler handler = null;

    /**
     * Thread running the latest AdRequestTask. startfetch starts no request while it is alive, and
     * stopFetchThread interrupts and clears it.
     */
    Thread requestThread;

    /**
     * Whether the refresh rate of the first loaded ad has yet to be applied.
     */
    private boolean refreshPending = true;

    /**
     * clearAllViews casts each entry both to EvsalinLifecycleListener and to View, so any entry
     * added here must be both.
     */
    private List cleanupViews = new ArrayList();

    /**
     * Static and shared by every instance of the view.
     */
    public static int percentVideoWatched = 0;

    /**
     * Keyed by the "admc_"-prefixed parameter name; each value is a BasicNameValuePair built by
     * addCustomParameter.
     */
    Map customParams = new HashMap();

    String trackingPrefix = "_xav_";
    /**
     * One listener per view, handed to LoadingWebView and to every renderer so that they report
     * events back to this instance.
     */
    private final AdViewListener adListener = new ViewAdEventListener(this);

    /**
     * Checked by fetchAd and renderCurrentAd. Changing it through setFetchingAdsEnabled also
     * starts or stops the timer and the request thread.
     */
    boolean fetchingEnabled = true;

    /**
     * Read from the XML "mraid" attribute; defaults to true.
     */
    boolean mraidEnabled = true;

    Display display;
    Point screenSize;

    Context context;

    /**
     * Set only by loadSavedPartnerId, which only the Activity constructors call. An XML-inflated
     * view keeps null, so setPartnerId saves nothing for it.
     */
    private SharedPreferences prefs = null;

    /**
     * Created only by the constructor that takes an offers callback. vShowCustomAdapterAd uses it
     * for wallet ads and skips it while null.
     */
    EvsalinWallet wallet = null;

    /**
     * Set by vAddCloseButton together with closeButtonLayout and used when that layout is added to
     * the container.
     */
    FrameLayout.LayoutParams closeButtonParams = null;
    static boolean isFirstInstance = true;
    /**
     * When true and the ad sets cacheVideo, renderCurrentAd downloads the video through
     * downloadVideoAd before it is shown.
     */
    private boolean isExternalVideo = false;
    /**
     * vAddCloseButton adds nothing while this is false; vCloseView sets it back to true.
     */
    public boolean closeButtonEnabled = true;
    /**
     * Set only for adType 3 native ads, either by renderCurrentAd or by setNativeAd.
     */
    private EvsalinNativeAd nativeAd = null;

    /**
     * Display density as text, for example "1.5" on a density of 1.5, set by the layout
     * constructor.
     */
    String density = "1";


    /**
     * Create the EvsalinView layout the params
     *
     * @param activity
     * @param appId
     * @param adtype
     * @param viewCallback
     */
    public EvsalinView(Activity activity, String appId, int adtype, EvsalinViewCallback viewCallback) {


        // Delegates to the layout constructor with no attributes, so every XML-driven field
        // starts at its default before the arguments below overwrite it.
        this(activity, null);
        // Public parameters
        setAppID(appId);
        // The ad type is overwritten after the delegated constructor has already read any XML
        // value, so the argument wins.
        setAdType(adtype);
        setEvsalinViewCallbackListener(viewCallback);
        // The delegated constructor has already stored the activity as the context; this
        // assignment keeps the two constructors alike.
        context = activity;

        // Replaces the handler made in the delegated constructor, so only this one is kept on the
        // field.
        handler = new AdViewHandler(this);

        // Starts loading the advertising id in the background when the play services class is
        // present.
        checkPlayServices();
        EvsalinUtil.setUA(activity);
        // Also sets prefs. This is why only the Activity constructors can save a partner id later.
        loadSavedPartnerId(activity);
    }

    /**
     * Create the EvsalinView layout the params
     *
     * @param activity
     * @param appId
     * @param adtype
     * @param viewCallback
     * @param offersCallback
     */
    public EvsalinView(Activity activity, String appId, int adtype, EvsalinViewCallback viewCallback, EvsalinOffersCallback offersCallback) {


        // Delegates to the layout constructor with no attributes, so display, telephony and
        // permission setup run first.
        this(activity, null);
        // Public parameters
        setAppID(appId);
        setAdType(adtype);
        setEvsalinViewCallbackListener(viewCallback);
        context = activity;
        // Only this constructor creates a wallet, bound to the same app id and wired to the offers
        // callback.
        wallet = new EvsalinWallet(activity, this, appId);
        wallet.setCallBackListener(offersCallback);

        handler = new AdViewHandler(this);
        checkPlayServices();
        EvsalinUtil.setUA(activity);
        loadSavedPartnerId(activity);
    }

    public void setBannerDimension(int bannerDimension) {
        this.bannerDimension = bannerDimension;
    }

    public int getBannerDimension() {
        return bannerDimension;
    }

    /**
     * Constructor in the case of inserting evsalinView through .xml file
     *
     * @param context
     * @param attr
     */
    public EvsalinView(Context context, AttributeSet attr) {
        // Field initializers run before this body, so currentAd is still null when setVisibility
        // is called below.
        super(context, attr);
        this.context = context;
        // The Activity constructors replace this handler with a fresh one.
        handler = new AdViewHandler(this);
        // Getting intrinsic values of the display
        display = ((WindowManager) getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Lets EvsalinUtil refresh its stored coordinates from the application context.
        EvsalinUtil.refreshCoordinates(getContext().getApplicationContext());

        screenSize = new Point();
        // Fills screenSize through EvsalinUtil; the x value then becomes the shared static width.
        EvsalinUtil.overrideGetSize(display, screenSize);
        screenWidth = screenSize.x;

        EvsalinUtil
                .logMessage(null, Log.DEBUG, "** Constructor for view called **");
        // The view starts hidden and becomes visible only through rendering. The setVisibility
        // override applies the change to the children too.
        setVisibility(View.GONE);
        setBackgroundColor(Color.BLACK);

        // Checks internet permission
        if (!EvsalinUtil.checkPermissionGranted(
                Manifest.permission.INTERNET, context)) {
            EvsalinUtil
                    .logMessage(null, Log.DEBUG,
                            " *** ----------------------------- *** ");
            EvsalinUtil.logMessage(null, Log.DEBUG,
                    " *** Missing internet permissions! *** ");
            EvsalinUtil
                    .logMessage(null, Log.DEBUG,
                            " *** ----------------------------- *** ");
            // Construction fails without the INTERNET permission, so the view can never exist
            // without it.
            throw new IllegalArgumentException("Missing internet permission!");

        }
        // Getting pre-defined parameters
        readAttributes(attr);
        // Getting display info

        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        // Concatenating with an empty string turns the float into text, for example 2.0f becomes
        // "2.0".
        density = "" + dm.density;
        EvsalinUtil
                .logMessage(null, Log.DEBUG,
                        "Display values" + ": Width = " + dm.widthPixels
                                + " ; Height = " + dm.heightPixels);

        // Clickable and focusable, so onTouchEvent receives touches that the children do not
        // consume.
        this.setClickable(true);
        this.setFocusable(true);
        // With FOCUS_BEFORE_DESCENDANTS the view itself is offered focus before its children.
        this.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        // Telephony failures are caught inside, so construction continues with empty ids.
        readTelephonyInfo();
    }

    /**
     * Joins the names of non-system packages, each prefixed with "_x_". For example, apps a.b and
     * c.d give "_x_a.b_x_c.d"; with none the result is an empty string.
     */
    public String getInstalledPackages() {
        String installedapps = "";

        try {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfos) {
                if (isSystemApp(packageInfo) == false) {
                    installedapps = installedapps + "_x_" + packageInfo.packageName;
                }
            }
        } catch (Exception e) {
            // An exception keeps whatever names were appended before it.
            e.printStackTrace();
        }
        return installedapps;
    }

    private boolean isSystemApp(PackageInfo pkgInfo) {
        // Tests the FLAG_SYSTEM bit of the application flags; a set bit marks a system app, which
        // is left out.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Fetches a new ad. It has to be called after the definition of all values
     * of the layout.
     */
    public void startfetch() {
        EvsalinUtil.logMessage(null, Log.DEBUG, "vFetchAd evsalinView and mAdType = " + adType);
        // Clears the closed guard so that vCloseView can run its teardown for this new fetch.
        closed = false;
        // With an adDelay of 5 or more the network is not checked, and networkType keeps its
        // previous value.
        if (this.adDelay < 5) {
            this.networkType = EvsalinUtil.getNetwork(this.getContext());
            if (this.networkType.equals("offline")) {
                if (viewCallback != null) {
                    viewCallback.onAdmErrorNoNetwork(this);
                }
                return;
            }
        }
        // Enabling also schedules the refresh timer for adType 1 when none is running.
        setFetchingAdsEnabled(true);
        // No second request starts while the previous request thread is still alive.
        if (requestThread == null || !requestThread.isAlive()) {
            // Created with the handler, listener and this view; the reference is not kept here.
            new LoadingWebView(context, handler, adListener, this);
            fetchAd(false);
        }
    }

    public EvsalinWallet getWalletInstance() {
        return wallet;
    }

    public void destroy() {
        // Interrupts any request and cancels the refresh timer before the views are cleared.
        setFetchingAdsEnabled(false);
        clearAllViews();
        // The try also absorbs a null currentAd, so the rest of the teardown still runs.
        try {
            if (currentAd.adRenderer != null)
                currentAd.adRenderer.onAdmDestroy();
        } catch (Exception ex) {
        }

        // Dropping the dialog makes the next showInterstitial build a new one.
        interstitialDialog = null;
        setVisibility(View.GONE);
        // Only asks the VM to collect garbage; the collection itself is not guaranteed.
        System.gc();
    }

    /**
     * Shows an interstitial if it is available.
     */
    public void showInterstitial() {

        // Nothing happens unless the view was set up as an interstitial (adType 2).
        try {
            if (adType == TYPE_INTERSTITIAL) {
                // Link ads are opened in EvsalinActivity rather than shown in the dialog.
                if (currentAd != null && currentAd.getRenderType().equalsIgnoreCase("linkad")) {
                    openLinkAd();
                    return;
                } else {
                    if (!bIsThirdPartyInterstitial) {
                        // The dialog is reused between calls and, if it is already open, cancelled
                        // before new content goes in.
                        if (interstitialDialog == null)
                            interstitialDialog = new InterstitialDialog(this,
                                    context);
                        // Close the current dialog
                        if (interstitialDialog.isShowing())
                            interstitialDialog.cancel();

                        // add the views to the interstitialDialog
                        int count = getChildCount();
                        for (int i = 0; i < count; i++) {
                            View v = getChildAt(i);
                            if (v != null) {
                                interstitialDialog.addContent(v);
                            }
                        }
                        interstitialDialog.show();
                        // Video ads send no impression at this point; other ads send one each time
                        // the dialog is shown.
                        if (currentAd != null && !currentAd.isVideoAd()) {
                            sendImpressionTrack(currentAd);
                        }
                    } else if (currentAd != null && currentAd.adRenderer != null) {
                        // Adapter interstitials are displayed by the adapter itself, not by the
                        // dialog.
                        currentAd.adRenderer.showinterstitial();
                    }
                }
            }//end if
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an interstitial if it is available.
     */
    public void showInterstitial(Activity activityContext) {
        // Unlike the no-argument form, this builds a new dialog for the given activity on each
        // call, and it sends the impression for video ads as well.
        try {
            if (activityContext != null) {
                if (adType == TYPE_INTERSTITIAL) {
                    if (currentAd != null && currentAd.getRenderType().equalsIgnoreCase("linkad")) {

                        openLinkAd();
                    } else {
                        if (!bIsThirdPartyInterstitial) {
                            // Close the current dialog
                            if (interstitialDialog != null) {
                                // Clearing the reference forces the next check to create a new
                                // dialog for activityContext.
                                interstitialDialog = null;
                            }
                            if (interstitialDialog == null)
                                interstitialDialog = new InterstitialDialog(this,
                                        activityContext);
                            if (interstitialDialog.isShowing())
                                interstitialDialog.cancel();

                            // add the views to the interstitialDialog
                            int count = getChildCount();
                            for (int i = 0; i < count; i++) {
                                View v = getChildAt(i);
                                if (v != null)
                                    interstitialDialog.addContent(v);
                            }

                            interstitialDialog.show();
                            // A null currentAd is ignored inside sendImpressionTrack.
                            sendImpressionTrack(currentAd);
                        } else if (currentAd != null && currentAd.adRenderer != null) {
                            currentAd.adRenderer.showinterstitial();
                        }
                    }
                }//end if
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a currentAd the touch is not consumed either, so it can reach other views.
        EvsalinUtil.logMessage(null, Log.DEBUG, "onTouchEvent(MotionEvent event) fired");
        // Internal ads handle the click on release and consume the touch. External ads let the
        // touch pass to their own views.
        if (currentAd != null && !currentAd.isExternalAd()) {
            if (event.getAction() == MotionEvent.ACTION_UP)
                currentAd.handleClick();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the device id, subscriber id and operator codes of the device.
     */
    private void readTelephonyInfo() {
        // Any failure, such as a denied permission, is caught and leaves the remaining ids empty.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String dId = telephonyManager.getDeviceId();
            if (dId != null) {
                deviceId = dId;
            }
            simOperator = telephonyManager.getSimOperator();
            // The operator string must have at least three characters. For example, "310260" gives
            // "310" and "260". Shorter strings throw, and the catch then skips the subscriber id.
            mobileCountryCode = simOperator.substring(0, 3);
            mobileNetworkCode = simOperator.substring(3);
            String sId = telephonyManager.getSubscriberId();
            if (sId != null) {
                subscriberId = sId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkPlayServices() {
        try {
            try {
                EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin checking google play services  ");
                // Only checks whether the advertising id client class can be loaded; if it cannot,
                // the id is not fetched.
                Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            } catch (ClassNotFoundException e) {
                return;
            } catch (Exception ex) {
                return;
            }
            // The advertising id is loaded on a new thread only while the stored id is shorter
            // than five characters.
            if (EvsalinConstants.GOOGLE_ADVERTISING_ID.length() < 5) {
                new Thread(new AdvertisingIdLoader(this)).start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Renders the pending ad according to its render type.
     */
    final void renderCurrentAd() {
        // With fetching disabled, a pending ad is not promoted or rendered.
        if (!fetchingEnabled)
            return;
        currentAd = pendingAd;
        bIsThirdPartyInterstitial = false;
        if (currentAd != null) {
            // A render type of "na" reports no ad and then closes the view through vCloseView.
            if (currentAd.getRenderType().equalsIgnoreCase("na")) { //No ad available
                notifyListenerNoAd();

                vCloseView();

            } else {
                // Loaded is reported before the renderer is chosen; for adType 1 this also applies
                // the server refresh rate the first time.
                notifyAdLoaded(true);
                // Native ads and link ads are only reported as ready; a native ad is wrapped and a
                // link ad waits for showInterstitial.
                if (adType == 3 && currentAd.isNativeAd()) {
                    nativeAd = new EvsalinNativeAd(this, viewCallback);
                    notifyListenerAdReady();
                    return;
                } else if (currentAd.getRenderType().equalsIgnoreCase("linkad")) {
                    notifyListenerAdReady();
                    return;
                }
                // The checks run in a fixed order: rich media, markup, external, video, then plain
                // image or text. An ad matching several is taken by the first one.
                if (currentAd.isRichMedia()) {
                    renderRichMedia();
                } else if (currentAd.isLoadableViaMarkup()) {
                    renderImage();
                } else if (currentAd.isExternalAd()) {//external ad

                    // admob, googleadex and googledfp interstitials are flagged as third-party,
                    // so showInterstitial hands them to the adapter. Any other network is flagged
                    // whatever the ad type.
                    if (currentAd.getRenderType().equals("admob")) {
                        if (adType == TYPE_INTERSTITIAL) {
                            vShowCustomAdapterAd();
                            bIsThirdPartyInterstitial = true;
                        } else
                            vShowCustomAdapterAd();
                    } else if (currentAd.getRenderType().equals("googleadex")) { //for google exchange
                        if (adType == TYPE_INTERSTITIAL) {
                            vShowCustomAdapterAd();
                            bIsThirdPartyInterstitial = true;
                        } else
                            vShowCustomAdapterAd();
                    } else if (currentAd.getRenderType().equals("googledfp")) { //for google ad manager
                        if (adType == TYPE_INTERSTITIAL) {
                            vShowCustomAdapterAd();
                            bIsThirdPartyInterstitial = true;
                        } else
                            vShowCustomAdapterAd();
                    } else { // for any others
                        bIsThirdPartyInterstitial = true;
                        vShowCustomAdapterAd();
                    }
                } else if (currentAd.isVideoAd()) {//video url
                    // The video is downloaded first only when the host enabled external video and
                    // the ad asks for caching.
                    if (isExternalVideo && currentAd.cacheVideo) {
                        downloadVideoAd();
                    } else {
                        renderVideo();
                    }
                } else {
                    // Any ad type except the text banner falls back to the image web view.
                    if (adType != TYPE_TEXT_BANNER) {
                        renderImage();
                    } else {
                        renderTextBanner();
                    }
                }
            }
        } else {
            // A null pending ad clears the view, reports a failed load and hides it.
            removeAllViews();
            notifyAdLoaded(false);
            setVisibility(View.GONE);
        }
    }

    private void openLinkAd() {
        // An explicit intent to EvsalinActivity that carries the banner URL as its data.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentAd.getBannerUrl())
                , context, EvsalinActivity.class);
        // The view is handed to EvsalinActivity only when a callback is set.
        if (viewCallback != null)
            EvsalinActivity.setAdView(this);
        // NEW_TASK lets the activity start even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void renderRichMedia() {
        EvsalinUtil.logMessage(null, Log.DEBUG, "Add rich media Interstitial");
        // Built on the application context with the callback, handler and listener, so rich media
        // events flow back through them.
        EvsalinMraidView mraid = new EvsalinMraidView(getContext().getApplicationContext(), viewCallback, handler, adListener, this, adType, currentAd);
        mraid.renderAd(currentAd);
        if (adType == TYPE_INTERSTITIAL) {
            // After an interstitial renders, fetching stops so that no refresh replaces it before
            // it is shown.
            setFetchingAdsEnabled(false);
        }
        // Stored on the ad so that pause, resume and destroy calls reach this renderer.
        currentAd.adRenderer = mraid;
    }

    private void renderImage() {
        EvsalinUtil.logMessage(null, Log.DEBUG, "Add image rendering");
        // The web view is built with the handler and listener it reports through; only the
        // reference on the ad is kept here.
        EvsalinAdWebView customAdView = new EvsalinAdWebView(getContext().getApplicationContext(), currentAd, handler, adListener, this);
        if (adType == TYPE_INTERSTITIAL) {
            setFetchingAdsEnabled(false);
        }
        currentAd.adRenderer = customAdView;
    }

    /**
     * Start the video rendering
     */
    private void renderVideo() {
        EvsalinUtil.logMessage(null, Log.DEBUG, "Add Video rendering");
        // Uses the view context instead of the application context, unlike the other renderers.
        EvsalinVideoView customAdView = new EvsalinVideoView(context, currentAd, handler, adListener, this);
        currentAd.adRenderer = customAdView;
        if (adType == TYPE_INTERSTITIAL) {
            setFetchingAdsEnabled(false);
        }
    }

    public void vShowCustomAdapterAd() {
        try {
            // Kept on the field so the wallet suffix can be added below.
            this.renderType = currentAd.getRenderType();

            // For wallet ads the adapter name gets an "i" suffix: "admob" becomes "admobi", and
            // the wallet records the unsuffixed provider.
            if (currentAd.getWalletType() > 0 && wallet != null) {
                wallet.setProvider(renderType);
                this.renderType = renderType + "i";
            }
            // If no adapter exists for the name, the failure is reported with code 0; an exception
            // while loading reports code 3.
            CustomAdapterImpl customAdapterImpl = CustomAdapterFactory.create(renderType, context);
            if (customAdapterImpl != null) {
                customAdapterImpl.loadAd(handler, this, currentAd, renderType);
                currentAd.adRenderer = customAdapterImpl;
            } else
                vThirdPartyAdFailed(currentAd.getRenderType(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
            vThirdPartyAdFailed(currentAd.getRenderType(), 3);
        }
    }


    /**
     * This function is called when the third party adapter ad fetching fails
     *
     * @param adapterName
     * @param errorCode
     */
    public void vThirdPartyAdFailed(String adapterName, int errorCode) {
        // For example, adapter "admob" with code 0 sets lastFailureReason to "admob_x_0" and
        // failedNetworks from "" to "_admob".
        lastFailureReason = adapterName + "_x_" + errorCode;
        if (failedNetworks.indexOf(adapterName) == -1)
            failedNetworks = failedNetworks + "_" + adapterName;
        // The current ad is marked failed, fetching is enabled again and a new request starts, so
        // the next network can be tried.
        currentAd.failed = true;
        setFetchingAdsEnabled(true);
        fetchAd(false);
    }

    /**
     * Render text banner
     */
    @SuppressLint("NewApi")
    private void renderTextBanner() {
        EvsalinUtil.logMessage(null, Log.DEBUG, "Add text banner");
        try {
            // The background ends up black on every version.
            if (AndroidVersion.getInstance().isAtMost(AndroidVersion.JELLY_BEAN)) {
                this.setBackgroundColor(Color.parseColor("#000000"));
            } else {
                this.setBackgroundColor(Color.parseColor("#000000"));
            }
        } catch (Exception e) {
        }
        // Built with the clamped text size and the XML text colour.
        TextAdLayout textView = new TextAdLayout(getContext().getApplicationContext(),
                currentAd.getAdText(), textSize, textColor, handler, adListener, this);
        currentAd.adRenderer = textView;
    }

    /**
     * Clears current layout
     */
    private void resetViews() {

        clearAllViews();
    }

    /**
     * Cleans up the children of the view group and removes them.
     */
    private void cleanupChildren(ViewGroup viewGroup) {
        try {
            // The child count is read once before the loop, and each lifecycle child is cleaned up
            // before the removal.
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                try {
                    if (viewGroup.getChildAt(i) != null) {
                        View viewChild = viewGroup.getChildAt(i);
                        try {
                            if (viewChild instanceof EvsalinLifecycleListener)
                                ((EvsalinLifecycleListener) viewChild).vEvsalinCleanup();
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception ex) {
                }
            }
            // Every child is removed after cleanup; any exception anywhere is swallowed.
            viewGroup.removeAllViews();
        } catch (Exception ex) {
        }
    }

    /**
     * Clear all current views
     */
    final void clearAllViews() {

        // Entries must be both Views and EvsalinLifecycleListeners. A failing cleanup is ignored
        // and the view is still removed.
        for (Object listener : cleanupViews) {
            try {
                ((EvsalinLifecycleListener) listener).vEvsalinCleanup();
            } catch (Exception e) {
            }
            this.removeView((View) listener);
        }
        // After the listed views, every remaining child of this view is cleaned up and removed.
        cleanupChildren(EvsalinView.this);
    }

    public void vAddView(View view) {
        // Once an ad exists, a loading view is ignored so that it cannot cover the rendered ad.
        if (currentAd != null && view instanceof LoadingWebView) {
            return;
        }
        try {
            // The previous content is always cleared before the new view is placed.
            resetViews();
            // While the dialog is showing, the new view replaces its content and this layout stays
            // empty.
            if (interstitialDialog == null || interstitialDialog.isShowing() == false) {
                addView(view);
            } else {
                interstitialDialog.replaceContent(view);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Create the animation for transition
     *
     * @param outgoing
     */
    private Animation createAnimation(boolean outgoing) {
        Animation animation = null;
        // outgoing=true produces a fade to transparent (700 ms) or a slide off to the right or
        // bottom (900 ms). outgoing=false produces the matching entry. An unknown animation
        // type returns null.
        if (outgoing) {
            if ((animationType != null) && animationType.equals("fade")) {
                animation = new AlphaAnimation(1, 0);
                animation.setDuration(700);
            } else if ((animationType != null)
                    && animationType.equals("left_to_right")) {
                animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 1,
                        Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 0);
                animation.setDuration(900);
                animation.setInterpolator(new AccelerateInterpolator());
            } else if ((animationType != null)
                    && animationType.equals("top_down")) {
                animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 1);
                animation.setDuration(900);
                animation.setInterpolator(new AccelerateInterpolator());
            }
        } else {
            if ((animationType != null) && animationType.equals("fade")) {
                // The entry fade lasts 1200 ms, longer than the 700 ms exit fade.
                animation = new AlphaAnimation(0, 1);
                animation.setDuration(1200);
            } else if (animationType != null
                    && animationType.equals("left_to_right")) {
                // The entry slide starts one full parent width to the left and ends in place.
                animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, -1,
                        Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 0);
                animation.setDuration(900);
                animation.setInterpolator(new AccelerateInterpolator());
            } else if ((animationType != null)
                    && animationType.equals("top_down")) {
                animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, -1,
                        Animation.RELATIVE_TO_PARENT, 0);
                animation.setDuration(900);
                animation.setInterpolator(new AccelerateInterpolator());
            }
        }
        return animation;
    }

    /**
     * Listener
     *
     * @param isActualAd
     */
    private void notifyAdLoaded(boolean isActualAd) {
        if (viewCallback != null) {
            viewCallback.onAdmAdLoaded(this, isActualAd);
            // The refresh rate is updated only when a callback is set.
            updateRefreshRate();
        } else {
            EvsalinUtil.logMessage(null, Log.DEBUG, "Callback Listener not set");
        }

    }

    private void updateRefreshRate() {
        try {
            // Applies only on the first call, only for adType 1 and only with a running timer. For
            // example, a server rate of 60 replaces 45 and the timer is restarted with a 60 s
            // period.
            if (refreshPending && refreshTimer != null && adType == 1) {
                if (currentAd != null)
                    refreshSeconds = currentAd.getBannerRefreshRate();
                refreshPending = false;
                // Stop the current timer and start again
                refreshTimer.cancel();
                refreshTimer.purge();
                refreshTimer = null;
                setRefreshTimer(true);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Listener
     */
    public void notifyListenerAdReady() {
        if (viewCallback != null) {
            viewCallback.onAdmAdReady(this);
            // For external ads the impression trackers are sent at this point, one thread per URL.
            if (currentAd != null && currentAd.isExternalAd()) {
                vSendTracking(currentAd.impressionTrackers, "Notify Ad ready");
            }
        } else {
            EvsalinUtil.logMessage(null, Log.DEBUG, "Callback Listener not set");
        }
        // Interstitials stop fetching so that the ready ad stays current until it is shown.
        if (adType == TYPE_INTERSTITIAL) {
            setFetchingAdsEnabled(false);
        }
    }

    /**
     * Listener
     */
    public void notifyListenerNoAd() {
        if (viewCallback != null) {
            viewCallback.onAdmNoAd(this);
        } else {
            EvsalinUtil.logMessage(null, Log.DEBUG, "Callback Listener not set");
        }

    }

    /**
     * Creates an id that is used to identify the device.
     *
     * @return
     */
    public String getUniqId() {
        // The first non-empty source wins, in the order subscriber id, device id, advertising id,
        // then Android id; for example, subscriber "123" gives "is_123".
        if (!subscriberId.equals("")) {
            return "is_" + subscriberId;
        } else if (!deviceId.equals("")) {
            return "im_" + deviceId;
        } else if (!EvsalinConstants.GOOGLE_ADVERTISING_ID.equals("")) {
            return "gad_" + EvsalinConstants.GOOGLE_ADVERTISING_ID;
        } else {
            return "aid_" + EvsalinUtil.getAndroidID(getContext());
        }
    }

    /**
     * Control the way to set visibility of the view
     *
     * @param visibility
     */
    @Override
    public void setVisibility(int visibility) {
        // if it is a visibility change, the child views must be changed too
        if (super.getVisibility() != visibility) {
            // Synchronized on this, the same lock that setRefreshTimer uses.
            synchronized (this) {
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    // Each child gets the same visibility before the view itself changes.
                    child.setVisibility(visibility);
                }

                super.setVisibility(visibility);
            }
        }

        // Whenever an ad exists, the layout params are reset to WRAP_CONTENT, even when the
        // visibility did not change.
        if (currentAd != null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            setLayoutParams(params);
        }
    }

    /**
     * Read the XML file for extra properties.
     *
     * @param attr
     */
    private void readAttributes(AttributeSet attr) {
        if (attr != null) {
            // Attributes are read from the app's own resource namespace, built from its package
            // name.
            String namespace = "http://schemas.android.com/apk/res/"
                    + getContext().getApplicationContext().getPackageName();
            if (namespace != null) {
                EvsalinUtil.logMessage(null, Log.DEBUG, "namespace = "
                        + namespace);
            }

            // Getting parameters
            textColor = attr.getAttributeIntValue(namespace, "textColor",
                    Color.WHITE);
            backgroundColor = attr.getAttributeIntValue(namespace,
                    "backgroundColor", Color.TRANSPARENT);
            refreshSeconds = attr.getAttributeIntValue(namespace,
                    "secondsToRefresh", 45);

            // The ad type changes only when the attribute is present, so a missing one keeps the
            // current value.
            if (attr.getAttributeValue(namespace, "adtype") != null) {
                adType = attr.getAttributeIntValue(namespace, "adtype",
                        TYPE_INTERSTITIAL);
            }

            if (attr.getAttributeValue(namespace, "animation") != null) {
                animationType = attr.getAttributeValue(namespace,
                        "animation");
            }

            // Clamped below: for example, 25 becomes 20 and 8 becomes 10.
            textSize = attr.getAttributeIntValue(namespace, "textSize", 18);

            if (textSize > 20) {
                EvsalinUtil.logMessage(null, Log.DEBUG,
                        "The text size must be set to 20 at maximum.");
                textSize = 20;
            } else if (textSize < 10) {
                EvsalinUtil.logMessage(null, Log.DEBUG,
                        "The text size must be set to 10 at minimum.");
                textSize = 10;
            }
            mraidEnabled = attr.getAttributeBooleanValue(namespace, "mraid",
                    true);

		}else{
			EvsalinUtil
					.logMessage(null, Log.DEBUG,
							"AttributeSet is null. Using default parameters");
		}

		// Zero is kept and disables refresh; any other value under 30, including negatives,
		// becomes 45. For example, 20 becomes 45.
		if (refreshSeconds != 0 && refreshSeconds < 30) {
			refreshSeconds = 45;
			EvsalinUtil.logMessage(null, Log.DEBUG,
					"Refresh intervall must be higher than 30");
		}
	}
	
	/*
	 * Creating the events for trackers
	 */

    public void sendClickTrack(final EvsalinAd ad) {
        try {
            // Each click track runs on its own thread, so the caller never waits on the network.
            new Thread(new ClickTrackTask(this, ad)).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void sendImpressionTrack(final EvsalinAd ad) {
        try {
            // A null ad sends nothing, and any failure to start the thread is ignored.
            if (ad == null) {
                return;
            }
            new Thread(new ImpressionTrackTask(this, ad)).start();
        } catch (Exception ex) {
        }
    }

    public void vSendTracking(String trackURL, String type) {
        try {
            // One thread per tracking URL, labelled with the given type.
            new Thread(new TrackingRequestTask(this, trackURL, type)).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void vSendTracking(ArrayList<String> tracker, String type) {
        // A list of three trackers starts three separate threads.
        for (int i = 0; i < tracker.size(); i++) {
            vSendTracking(tracker.get(i), type);
        }
    }
	
	/*
	 * Handling the ad fetching
	 */

    final void fetchAd(boolean isManaged) {
        // An ad that asks to stop fetching disables fetching, which also cancels the timer and
        // thread.
        if (currentAd != null && currentAd.shouldStopFetching()) {
            setFetchingAdsEnabled(false);
            return;
        }
        if (!fetchingEnabled) {
            EvsalinUtil.logMessage(null, Log.DEBUG,
                    "Fetching ads is disabled");
            return;
        }
        EvsalinUtil.logMessage(null, Log.DEBUG, "Trying to fetch a new ad "
                + adType);
        // A named thread is stored so that startfetch and stopFetchThread can check and interrupt
        // it.
        requestThread = new Thread(new AdRequestTask(this),
                "EvsalinRequestThread");
        requestThread.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        EvsalinUtil.logMessage(null, Log.DEBUG,
                "#### viewcall onWindowFocusChanged fired ####");
        // Losing focus stops the timer and interrupts any request; regaining it restarts the timer
        // for adType 1 with a positive rate.
        setRefreshTimer(hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onAttachedToWindow() {
        EvsalinUtil.logMessage(null, Log.DEBUG,
                "#### viewcall onAttachedToWindow fired ####");
        // Attaching starts the refresh timer under the same conditions as setRefreshTimer.
        setRefreshTimer(true);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {

        EvsalinUtil.logMessage(null, Log.DEBUG,
                "#### onDetachedFromWindow fired ####");
        // Detaching stops the timer and any running request.
        setRefreshTimer(false);
        super.onDetachedFromWindow();
    }

    private BitmapDrawable createBackgroundDrawable(Rect bounds, int color,
                                                    int gradientColor) {

        BitmapDrawable drawable = null;
        try {
            // The bitmap matches the bounds size; an empty rect makes createBitmap throw, and the
            // method then returns null.
            Bitmap bitmap = Bitmap.createBitmap(bounds.width(),
                    bounds.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawGradientBackground(canvas, bounds, color, gradientColor);
            // Wrapped with the context resources so that the drawable gets the display density.
            drawable = new BitmapDrawable(context.getResources(),
                    bitmap);
        } catch (Exception e) {
            EvsalinUtil.logMessage(null, 0, e.getMessage());
        }

        return drawable;
    }

    private void drawGradientBackground(Canvas canvas, Rect bounds, int color,
                                        int gradientColor) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        // The whole rect is first filled with the base colour; the gradient and the band are drawn
        // over it.
        canvas.drawRect(bounds, paint);

        int r = Color.red(gradientColor);
        int g = Color.green(gradientColor);
        int b = Color.blue(gradientColor);
        // Same RGB as gradientColor at half alpha, so the gradient runs from semi-transparent to
        // opaque.
        int transparent = Color.argb(gradientAlpha, r, g, b);

        int[] gradientColors = new int[2];
        gradientColors[0] = transparent;
        gradientColors[1] = gradientColor;
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        GradientDrawable gradientDrawable = new GradientDrawable(
                orientation, gradientColors);
        // For example, top 0 and height 80 give 80 × 0.7375 = 59, so the gradient ends at row 59.
        int gradientHeight = (int) (bounds.height() * gradientSplitRatio)
                + bounds.top;
        gradientDrawable.setBounds(bounds.left, bounds.top, bounds.right,
                gradientHeight);
        gradientDrawable.draw(canvas);

        // A solid band in gradientColor fills from the gradient end to the bottom.
        Rect rect = new Rect(bounds.left, gradientHeight, bounds.right,
                bounds.bottom);
        Paint p = new Paint();
        p.setColor(gradientColor);
        canvas.drawRect(rect, p);
    }

    private void stopFetchThread() {
        try {
            if (requestThread != null && requestThread.isAlive()) {
                // The thread is interrupted and the field cleared, so startfetch may start a new
                // request at once.
                requestThread.interrupt();
                requestThread = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void vAddCloseButton(ViewGroup containerLayout) {
        // Nothing is added while the close button is disabled.
        if (!closeButtonEnabled)
        	return;
        // create the button drawable
        StateListDrawable clickStates = new StateListDrawable();
        // The negative attribute matches the not-pressed state, so each state gets its own
        // drawable.
        clickStates.addState(new int[]{-android.R.attr.state_pressed},
                ButtonDrawable.INTERSTITIAL_CLOSE_BUTTON_NORMAL.createDrawable(context));
        clickStates.addState(new int[]{android.R.attr.state_pressed},
                ButtonDrawable.INTERSTITIAL_CLOSE_BUTTON_PRESSED.createDrawable(context));

        closeButton = new ImageButton(getContext());
        closeButton.setImageDrawable(clickStates);
        if (AndroidVersion.getInstance().isAtLeast(AndroidVersion.JELLY_BEAN)) {
            // The background is removed so that only the drawable shows; the setter is chosen by
            // platform level.
            closeButton.setBackground(null);
        } else {
            closeButton.setBackgroundDrawable(null);
        }
        closeButton.setOnClickListener(new CloseButtonListener(this));

        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // 50 dp converted to pixels and rounded; for example, density 2.0 gives 100 px.
        int buttonSize = (int) (50.0f * scale + 0.5f);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                buttonSize, buttonSize, Gravity.RIGHT);
        // A full-size frame placed on the right edge holds the button, which sits at its right.
        this.closeButtonParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        this.closeButtonLayout = new FrameLayout(context);
        this.closeButtonLayout.setLayoutParams(this.closeButtonParams);
        this.closeButtonLayout.addView(closeButton, buttonParams);


        if (currentAd != null && currentAd.getRenderType().equals("vastvideo")) {
            // VAST videos show the button after the skip time. For example, 5 s gives 5000 ms, and
            // 0 falls back to 2000 ms.
            long skipDelay = currentAd.getVideoSkipTime() * 1000;
            if (skipDelay == 0)
                skipDelay = 2000;
            handler.postDelayed(new ShowCloseButtonTask(this, containerLayout),
                    skipDelay);

        } else {
            containerLayout.addView(this.closeButtonLayout,
                    this.closeButtonParams);
        }
    }

    @SuppressLint("NewApi")
    public void vAddCloseButtonExtern(ViewGroup containerLayout) {
        // create the button drawable
        StateListDrawable clickStates = new StateListDrawable();
        clickStates.addState(new int[]{-android.R.attr.state_pressed},
                ButtonDrawable.INTERSTITIAL_CLOSE_BUTTON_NORMAL.createDrawable(context));
        clickStates.addState(new int[]{android.R.attr.state_pressed},
                ButtonDrawable.INTERSTITIAL_CLOSE_BUTTON_PRESSED.createDrawable(context));

        // Local button and layout, so the fields are untouched and vRemoveCloseButton cannot
        // remove this one; it is added even when closeButtonEnabled is false.
        ImageButton closeButton = new ImageButton(getContext());
        closeButton.setImageDrawable(clickStates);
        if (AndroidVersion.getInstance().isAtLeast(AndroidVersion.JELLY_BEAN)) {
            closeButton.setBackground(null);
        } else {
            closeButton.setBackgroundDrawable(null);
        }
        closeButton.setOnClickListener(new CloseButtonListener(this));

        final float scale = Resources.getSystem().getDisplayMetrics().density;
        int buttonSize = (int) (50.0f * scale + 0.5f);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                buttonSize, buttonSize, Gravity.RIGHT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        FrameLayout closeButtonLayout = new FrameLayout(context);
        closeButtonLayout.setLayoutParams(params);
        closeButtonLayout.addView(closeButton, buttonParams);

        containerLayout.addView(closeButtonLayout, params);

    }

    public void vRemoveCloseButton() {
        // Removes only the button tracked on the field, and only while it still has a parent.
        if (closeButton != null && closeButton.getParent() != null) {
            try {
                if (closeButtonLayout != null)
                    closeButtonLayout.removeView(closeButton);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void vAddAdScreenHeader(String title) {
    }

    public void vCloseView() {
        // Re-enabled before the guard, so even a repeated call restores the close button.
        closeButtonEnabled = true;
        // Only the first call after each startfetch runs the teardown below.
        if (closed) {
            return;
        } else {
            closed = true;
        }
        try {
            // The renderer is cleaned up first, before fetching stops and the views are cleared.
            if (currentAd != null && currentAd.adRenderer != null)
                currentAd.adRenderer.vEvsalinCleanup();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setFetchingAdsEnabled(false);
        clearAllViews();
        setVisibility(View.GONE);
        if (viewCallback != null) {
            // The host hears of completion before the dialog is emptied and cancelled.
            viewCallback.onAdmCompleted(this);
        }
        try {
            // Emptying the frame and cancelling the dialog sit in separate try blocks, so a
            // failure in one does not skip the other.
            if (interstitialDialog != null && interstitialDialog.frame != null) {
                interstitialDialog.frame.removeAllViews();
            }
        } catch (Exception e) {
        }


        try {
            if (interstitialDialog != null && interstitialDialog.isShowing()) {
                interstitialDialog.cancel();
            }
        } catch (Exception e) {
        }
    }

    public void setFetchingAdsEnabled(boolean enabled) {
        fetchingEnabled = enabled;
        EvsalinUtil.logMessage(null, Log.DEBUG, "Set Fetching Ads to " + enabled);
        if (!enabled) {
            // Disabling interrupts the request thread and cancels any timer.
            stopFetchThread();
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        } else {
            // Enabling schedules a timer only for adType 1 with a positive rate and no timer
            // already running.
            setRefreshTimer(true);
        }
    }

    public boolean getFetchingAdsEnabled() {
        return fetchingEnabled;
    }

    private void setRefreshTimer(boolean enable) {
        EvsalinUtil.logMessage(null, Log.DEBUG,
                "onViewCallback and starting = " + enable);
        // Synchronized on this so that two callers cannot both create a timer.
        synchronized (this) {
            if (enable) {

                // a refresh rate of 0 disables the refresh timer
                if (refreshTimer == null && adType == 1 && refreshSeconds > 0) {

                    refreshTimer = new Timer();
                    // The first refresh runs after one full period; for example, 45 gives runs at
                    // 45 s, 90 s and so on.
                    refreshTimer.schedule(new RefreshTimerTask(this), refreshSeconds
                            * 1000L, refreshSeconds * 1000L);

                }
            } else {
                if (refreshTimer != null) {
                    EvsalinUtil.logMessage(null, Log.DEBUG,
                            "Stopping refresh timer ...");
                    refreshTimer.cancel();
                    refreshTimer = null;
                    // Stopping also interrupts the current request, but only when a timer was
                    // running.
                    stopFetchThread();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured again with the same specs after the frame's own pass.
        super.measureChildren(widthMeasureSpec, heightMeasureSpec);
    }


    /* Functions to set the targetting parameter */

    public void setGender(String gender) {
        // Only upper-case "F" and "M" are kept; any other value, such as "f", clears the gender,
        // and a null argument throws.
        if (gender.equals("F") || gender.equals("M")) {
            this.gender = gender;
        } else {
            this.gender = "";
        }
    }

    public boolean addCustomParameter(String paramname, String paramvalue) {
        // For example, " age " and " 30 " are trimmed and stored under "admc_age" as the pair
        // ("admc_age", "30").
        boolean result = true;
        try {
            paramname = paramname.trim();
            paramvalue = paramvalue.trim();
            if (paramname.length() == 0 || paramvalue.length() == 0)
                result = false; //Failure
            else {
                paramname = "admc_" + paramname;
                BasicNameValuePair nv = new BasicNameValuePair(paramname, paramvalue);

                if (customParams.containsKey(paramname)) {
                    customParams.remove(customParams.get(paramname));
                }
                // put replaces any earlier value under the same key.
                customParams.put(paramname, nv);
            }
        } catch (Exception ex) {
            // Null arguments also end here, giving false.
            result = false; //Some unexpected failure
        }
        return result;
    }

    public String getGender() {
        return gender;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAge() {
        return this.age;
    }

    /**
     * Sets the application ID that identifies the application.
     *
     * @param appID
     */
    public void setAppID(String appID) {
        this.appId = appID;
    }

    public String getAppID() {
        return this.appId;
    }


    /**
     * Sets the Evsalin ad type.
     */
    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAdType() {
        return this.adType;
    }

    public void setTimeout(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public int getTimeOut() {
        return timeoutSeconds;
    }

    /**
     * Sets the ad delay; below 5 the network is checked before fetching.
     */
    public void setAdDelay(int seconds) {
        adDelay = seconds;
    }

    /**
     * Sets the user agent.
     *
     * @param userAgent
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Sets the rate of the ad refresh
     *
     * @param seconds
     */
    public void setAdRefreshRate(int seconds) {
        // No range check here, unlike readAttributes; a running timer keeps its period until
        // setRefreshTimer creates a new one.
        refreshSeconds = seconds;
    }

    /**
     * Returns the rate of the ad refresh
     *
     * @return
     */
    public int getAdRefreshRate() {
        return refreshSeconds;
    }

    protected EvsalinViewCallback getViewCallback() {
        return viewCallback;
    }

    public void onAdmEventPause() {

        try {
            // Forwarded only when a renderer exists; a null currentAd is absorbed by the catch, as
            // in the other forwarding methods.
            if (currentAd.adRenderer != null)
                currentAd.adRenderer.onAdmPause();
        } catch (Exception ex) {
        }

    }

    public void onAdmEventBackPressed() {

        try {
            // Lets the renderer react to the back key; failures are swallowed.
            if (currentAd.adRenderer != null)
                currentAd.adRenderer.onAdmBackPressed();
        } catch (Exception ex) {
        }

    }

    public void onAdmEventResume() {
        try {
            // Resume goes to the same renderer that received the pause.
            if (currentAd.adRenderer != null)
                currentAd.adRenderer.onAdmResume();
        } catch (Exception ex) {
        }

    }

    public void onAdmEventDestroy() {
        // Destroy takes the full teardown path: fetching stops, views are cleared and the renderer
        // is destroyed.
        this.destroy();
    }

    public void onAdmEventStart() {
        try {
            // Start and stop are forwarded the same way as pause and resume.
            if (currentAd.adRenderer != null)
                currentAd.adRenderer.onAdmStart();
        } catch (Exception ex) {
        }
    }

    public void onAdmEventStop() {
        try {
            if (currentAd.adRenderer != null)
                currentAd.adRenderer.onAdmStop();
        } catch (Exception ex) {
        }
    }

    public static void vSetParID(String partnerId) {
        // Static and not persisted; setPartnerId with save set is the path that stores the id.
        EvsalinUtil.bSetPartnerID(partnerId);
	}

    protected void setPartnerId(String partnerId, boolean save) {
        try {
            // The partner id is saved only when EvsalinUtil accepts it and save is true; commit
            // writes synchronously.
            if (EvsalinUtil.bSetPartnerID(partnerId)) {
                if (prefs != null && save) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("parid", partnerId);
                    editor.commit(); // Save the changes
                }
            }
        } catch (Exception ex) {
        }
    }

    private void loadSavedPartnerId(Context context) {
        try {
            String partnerId = "";
            // The preferences file is private. A saved partner id is applied again on every
            // construction.
            prefs = context.getSharedPreferences("AdmSPnx", Context.MODE_PRIVATE);
            if (prefs != null) {
                if (prefs.contains("parid")) {
                    // Applied through vSetParID, so loading does not write the value back.
                    partnerId = prefs.getString("parid", "");
                    vSetParID(partnerId);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes current EvsalinViewCallback listener
     */
    public void removeEvsalinViewCallbackListener() {
        // After removal, the notify methods only log that no listener is set.
        viewCallback = null;
    }

    public EvsalinViewCallback getEvsalinViewCallbackListener() {
        return viewCallback;
    }

    /**
     * Sets a EvsalinViewCallback listener
     *
     * @param callbackListener
     */
    public void setEvsalinViewCallbackListener(EvsalinViewCallback callbackListener) {
        this.viewCallback = callbackListener;
    }

    public static String getNetworkClass(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Returns "-" when offline, "0" for Wi-Fi, "1" to "3" for 2G to 4G mobile, and "?" for
            // anything else; for example, HSPA gives "2".
            if (info == null || !info.isConnected())
                return "-"; // not connected
            if (info.getType() == ConnectivityManager.TYPE_WIFI)
                return "0";
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                int networkType = info.getSubtype();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "1"; // 2G
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return "2"; // 3G
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "3"; // 4G
                    default:
                        return "?";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Other connection types, such as ethernet, and failures also return "?".
        return "?";
    }

    private void downloadVideoAd() {
        try {
            EvsalinStorage storage = EvsalinStorage.getInstance(context);
            File videoFile = storage
                    .getVideoFile(currentAd.getBannerUrl());
            // A cached file is used at once through its local path; otherwise it is downloaded on
            // a new thread.
            if (videoFile != null && videoFile.exists()) {
                currentAd.setVideoBannerUrl(videoFile.getAbsolutePath());
                notifyListenerAdReady();
            } else {
                new Thread(
                        new VideoDownloadTask(this, videoFile,
                                currentAd.getBannerUrl())).start();
            }
        } catch (Exception ex) {
            EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin downloading video ad failed ");
            ex.printStackTrace();
            // If the cache lookup fails, the host is told there is no ad.
            notifyListenerNoAd();
        }

    }

    public EvsalinAd getAdInstance() {
        // Returns currentAd, which is null when no ad has been rendered.
        if (currentAd != null) {
            return currentAd;
        }
        return null;
    }

    public boolean getIsExternalVideo() {
        return isExternalVideo;
    }

    public void setIsExternalVideo(boolean isExternalVideo) {
        this.isExternalVideo = isExternalVideo;
    }

    public EvsalinNativeAd getNativeAd() {
        // Without a native ad, a new empty instance is returned on each call.
        if (nativeAd == null) {
            return new EvsalinNativeAd();
        }
        return nativeAd;
    }

    public void setNativeAd(EvsalinNativeAd nativeAd) {
        // Ignored unless the view is native (adType 3) and the argument is non-null.
        if (adType == 3 && nativeAd != null)
            this.nativeAd = nativeAd;
    }

    /**
     * Adapter name last used by vShowCustomAdapterAd, with an "i" suffix for wallet ads.
     */
    private String renderType = "";

    /**
     * Runnable bound to this view, created once per instance.
     */
    final Runnable adUpdater = new AdUpdater(this);
}
