/*
 * Exposes logging, closing and link opening to ad page script. Those calls arrive on a WebView
 * background thread, so close and open post their work to the view's UI thread, while logging runs
 * in place.
 */
package com.evsalin.sdk.lib.and;

import android.util.Log;
import android.webkit.JavascriptInterface;

class JsBridge {
	final EvsalinAdWebView webView;
	JsBridge(EvsalinAdWebView webView) {
		this.webView = webView;

	}

	@JavascriptInterface
	public void logFromAd(String message) {
		
		EvsalinUtil.logMessage(null, Log.INFO, "Called logMessage from Ad with : "+message);
	}

	@JavascriptInterface
	public void closeFromAd() {
		EvsalinUtil.logMessage(null, Log.INFO, "Called close from Ad with.");
		webView.post(new Runnable () {

			public void run() {
				if(EvsalinActivity.adView != null && EvsalinActivity.adView.getViewCallback() != null) {
					// Passes the bridge view's owning EvsalinView, not the static adView, to the
					// callback.
					EvsalinActivity.adView.getViewCallback().onAdmCompleted(webView.view);
				}
				webView.ad.close();
			}
			
		});
	}
	
	@JavascriptInterface
	public void openFromAd(final String clickUrl) {
		EvsalinUtil.logMessage(null, Log.INFO, "Called open from Ad with : "+clickUrl);
		webView.post(new Runnable () {

			public void run() {
				webView.ad.openUrl(clickUrl);
			}
			
		});
	}
}
