package com.evsalin.sdk.lib.and.richmedia;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the rich-media view: on the first page finish it adds the view, signals the handler
 * and reports the ad ready, as the image ads' client does; links the creative follows are opened
 * as the ad's urls.
 */
class MraidWebViewClient extends WebViewClient {

	final EvsalinMraidView mraidView;

	MraidWebViewClient(EvsalinMraidView mraidView) {
		this.mraidView = mraidView;
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		if (!mraidView.firstLoad || mraidView.view == null) {
			return;
		}
		mraidView.firstLoad = false;
		mraidView.view.vAddView(mraidView);
		if (mraidView.handler != null) {
			mraidView.handler.sendEmptyMessage(0);
		}
		mraidView.view.notifyListenerAdReady();
		// An interstitial's impression is sent when it is shown.
		if (mraidView.adType != 2) {
			mraidView.view.sendImpressionTrack(mraidView.ad);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		if (mraidView.ad != null) {
			mraidView.ad.openUrl(url);
		}
		return true;
	}
}
