package com.evsalin.sdk.lib.and;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView client that adds the loading view and its header once the page has loaded.
 */
class LoadingWebViewClient extends WebViewClient {

	/** The web view. */
	final LoadingWebView	webView;

	LoadingWebViewClient(LoadingWebView loadingWebView) {
		this.webView = loadingWebView;
	}

	/*
	 * (non-Javadoc)
	 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
	 */
	@Override
	public void onPageFinished(WebView view, String url) {

		// Runs on every page finish, unlike AdWebViewClient, which acts only on the first: it adds
		// the view, signals the handler, then adds the header.
		webView.view.vAddView(view);

		if (webView.handler != null) {
			webView.handler.sendEmptyMessage(0);
		}

		webView.view.vAddAdScreenHeader("Advertisement");


	}

}
