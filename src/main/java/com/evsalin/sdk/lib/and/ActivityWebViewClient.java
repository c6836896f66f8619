package com.evsalin.sdk.lib.and;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView client of the in-app browser: web links load in the page, other links (market:, tel:
 * ...) go to the app that handles them, and back/forward are enabled only when the page's history
 * allows them.
 */
class ActivityWebViewClient extends WebViewClient {

	final EvsalinActivity activity;

	ActivityWebViewClient(EvsalinActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
			view.loadUrl(url);
			return true;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (EvsalinUtil.deviceCanHandleIntent(activity, intent)) {
			activity.startActivity(intent);
			return true;
		}
		// Nothing handles it: the WebView tries it itself.
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		updateButtons(view);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		updateButtons(view);
	}

	private void updateButtons(WebView view) {
		if (activity.backButton != null) {
			activity.backButton.setEnabled(view.canGoBack());
		}
		if (activity.forwardButton != null) {
			activity.forwardButton.setEnabled(view.canGoForward());
		}
	}
}
