package com.evsalin.sdk.lib.and;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView client for the ad web view: adds the view and reports readiness
 * on the first page load, and opens clicked links outside the view.
 */
class AdWebViewClient extends WebViewClient {

	final EvsalinAdWebView	webView;

	AdWebViewClient(EvsalinAdWebView adWebView) {
		this.webView = adWebView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		try {
			// Only the first page finish adds the view, signals the handler and reports the ad
			// ready. Type 2 ads send no impression here.
			if (webView.firstLoad) {
				webView.firstLoad = false;

				super.onPageFinished(view, url);
				webView.view.vAddView(webView);
				if (webView.handler != null) {
					webView.handler.sendEmptyMessage(0);
				}
				webView.view.notifyListenerAdReady();
				if(webView.view.getAdType() != 2) {
					webView.view.sendImpressionTrack(webView.ad);
				}
			}
		}catch(Exception ex) {

		}
	}

	/**
	 * Every link opens outside the view with ACTION_VIEW. NEW_TASK lets a non-activity context
	 * start it, and if nothing can handle the URL it loads in this view instead.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {		
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			webView.getContext().startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			view.loadUrl(url);
		}
		// Always true, so the WebView only navigates itself through the fallback above.
		return true;
	}

}
