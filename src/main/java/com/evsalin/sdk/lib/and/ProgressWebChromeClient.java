/*
 * Shows page-load progress in the hosting activity's title bar and puts the page URL in the title
 * when loading completes.
 */
package com.evsalin.sdk.lib.and;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressWebChromeClient extends WebChromeClient {

	final EvsalinActivity activity;

	ProgressWebChromeClient(EvsalinActivity activity) {
		this.activity = activity;
	}

	public void onProgressChanged(final WebView view, final int progress) {
		// The WebView's context must be an Activity, otherwise this cast throws.
		final Activity curActivity = (Activity) view.getContext();
		curActivity.setTitle("Loading...");
		// Scales 0–100 to the window progress range 0–10000, e.g. 50 becomes 5000.
		curActivity.setProgress(progress * 100);

		if (progress == 100) {
			curActivity.setTitle(view.getUrl());
		}
	}
	
}
