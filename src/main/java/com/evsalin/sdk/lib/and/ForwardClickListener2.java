package com.evsalin.sdk.lib.and;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Goes forward one page in the browser, when it can.
 */
class ForwardClickListener2 implements OnClickListener {

	final EvsalinActivity activity;

	ForwardClickListener2(EvsalinActivity activity) {
		this.activity = activity;
	}

	public void onClick(View arg0) {
		if (activity.webView.canGoForward()) {
			activity.webView.goForward();
		}
	}

}
