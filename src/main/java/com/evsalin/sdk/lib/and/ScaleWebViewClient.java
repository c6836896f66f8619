/*
 * After each page load, zooms the loading view's page so that its scroll width matches the screen
 * width in density-independent pixels.
 */
package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The Class ScaleWebViewClient.
 */
class ScaleWebViewClient extends WebViewClient {

	/** The loading view. */
	final EvsalinLoadingViewB	loadingView;

	ScaleWebViewClient(EvsalinLoadingViewB loadingView) {
		super();
		this.loadingView = loadingView;
	}

	/*
	 * (non-Javadoc)
	 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		try {
			final WindowManager wm = (WindowManager) loadingView.getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			final DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			// Example: 1080 pixels at density 3 give 360, so a page 720 wide gets zoom 0.5. The
			// script runs in loadingView, not in the view argument, and any exception is only
			// printed.
			metrics.widthPixels = (int) (metrics.widthPixels / metrics.density);
			loadingView.loadUrl("javascript:var scale = "
					+ metrics.widthPixels
					+ " / document.body.scrollWidth; document.body.style.zoom = scale;");

			

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
