package com.evsalin.sdk.lib.and;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Goes forward one page in the browser, when it can.
 */
class BrowserForwardClickListener implements OnClickListener {

	final EvsalinActivity activity;

	BrowserForwardClickListener(EvsalinActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.webView.canGoForward()) {
			activity.webView.goForward();
		}
	}

}
