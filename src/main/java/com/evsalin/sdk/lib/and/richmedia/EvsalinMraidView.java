package com.evsalin.sdk.lib.and.richmedia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evsalin.sdk.lib.and.AdViewListener;
import com.evsalin.sdk.lib.and.EvsalinAd;
import com.evsalin.sdk.lib.and.EvsalinLifecycleListener;
import com.evsalin.sdk.lib.and.EvsalinView;
import com.evsalin.sdk.lib.and.EvsalinViewCallback;

/**
 * Rich-media renderer: shows the creative (the ad's markup, else its banner image) in a WebView.
 * The creative reaches the SDK through the JavaScript interface {@link #BRIDGE_NAME}
 * (closeFromAd(), openFromAd(url)); lifecycle events reach it as window events named
 * "evsalin" + event (evsalinpause, evsalinresume, evsalinstart, evsalinstop, evsalinbackpressed).
 */
@SuppressLint("ViewConstructor")
public class EvsalinMraidView extends WebView implements EvsalinLifecycleListener {

	/** Name under which the creative finds the bridge, the same as for markup ads. */
	public static final String BRIDGE_NAME = "EvsalinBridge";

	EvsalinViewCallback callback;
	Handler handler;
	private AdViewListener listener;
	EvsalinView view;
	final int adType;
	EvsalinAd ad;

	/** Only the first page finish adds the view and reports the ad ready. */
	boolean firstLoad = true;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public EvsalinMraidView(Context ctx, EvsalinViewCallback callback, Handler handler,
			AdViewListener listener, EvsalinView view, int adType, EvsalinAd ad) {
		super(ctx);
		this.callback = callback;
		this.handler = handler;
		this.listener = listener;
		this.view = view;
		this.adType = adType;
		this.ad = ad;

		// A banner keeps the ad's size; an interstitial fills its parent, centred.
		if (adType == 1) {
			setLayoutParams(new FrameLayout.LayoutParams(ad.getWidth(), ad.getHeight()));
		} else {
			setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		}
		getSettings().setJavaScriptEnabled(true);
		setBackgroundColor(Color.BLACK);
		addJavascriptInterface(new MraidJsBridge(this), BRIDGE_NAME);
		setWebViewClient(new MraidWebViewClient(this));
	}

	/**
	 * Loads the creative: the markup as given, else a page showing the banner url.
	 */
	public void renderAd(EvsalinAd ad) {
		this.ad = ad;
		String data;
		if (ad.isLoadableViaMarkup()) {
			data = ad.getMarkup();
		} else {
			data = "<html><head><meta name=\"viewport\" content=\"initial-scale=1.0, width=device-width\" /></head>"
					+ "<body style=\"margin:0\"><img src=\"" + TextUtils.htmlEncode(ad.getBannerUrl())
					+ "\" style=\"max-width:100%;max-height:100%;display:block;margin:auto\" /></body></html>";
		}
		loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
	}

	/**
	 * Tells the creative of a lifecycle event by a window event "evsalin" + name.
	 */
	private void fireEvent(String name) {
		if (ad != null) {
			loadUrl("javascript:window.dispatchEvent(new Event('evsalin" + name + "'));");
		}
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		if (listener != null)
			listener.onAnimationFinished();
	}

	public void vEvsalinCleanup() {
		// References are dropped first, so a late bridge call or page finish does nothing.
		try {
			ad = null;
			view = null;
			callback = null;
			listener = null;
			handler = null;
			setWebViewClient(null);
			removeJavascriptInterface(BRIDGE_NAME);
			destroy();
		} catch (Exception e) {
		}
	}

	public void onAdmCreate() {
	}

	public void onAdmStart() {
		fireEvent("start");
	}

	public void onAdmResume() {
		onResume();
		fireEvent("resume");
	}

	public void onAdmPause() {
		fireEvent("pause");
		onPause();
	}

	public void onAdmStop() {
		fireEvent("stop");
	}

	public void onAdmDestroy() {
		vEvsalinCleanup();
	}

	public void onAdmBackPressed() {
		fireEvent("backpressed");
	}

	public boolean showinterstitial() {
		return false;
	}
}
