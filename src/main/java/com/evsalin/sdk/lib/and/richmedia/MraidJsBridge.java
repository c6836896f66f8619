package com.evsalin.sdk.lib.and.richmedia;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.evsalin.sdk.lib.and.EvsalinUtil;

/**
 * What the rich-media creative may call. Calls come on the WebView's JavaScript thread and are
 * posted to the UI thread.
 */
class MraidJsBridge {

	final EvsalinMraidView mraidView;

	MraidJsBridge(EvsalinMraidView mraidView) {
		this.mraidView = mraidView;
	}

	/** Closes the ad; the view tells its callback onAdmCompleted. */
	@JavascriptInterface
	public void closeFromAd() {
		EvsalinUtil.logMessage(null, Log.INFO, "Rich media closed by the ad");
		mraidView.post(new Runnable() {
			public void run() {
				if (mraidView.ad != null) {
					mraidView.ad.close();
				}
			}
		});
	}

	/** Opens a url for the ad, as a click: click trackers, onAdmAdClicked, then the url. */
	@JavascriptInterface
	public void openFromAd(final String url) {
		EvsalinUtil.logMessage(null, Log.INFO, "Rich media opens " + url);
		mraidView.post(new Runnable() {
			public void run() {
				if (mraidView.ad == null) {
					return;
				}
				mraidView.view.sendClickTrack(mraidView.ad);
				if (mraidView.callback != null) {
					mraidView.callback.onAdmAdClicked(mraidView.view);
				}
				mraidView.ad.openUrl(url);
			}
		});
	}
}
