package com.evsalin.sdk.lib.and;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Goes back one page in the browser, when it can.
 */
class BackClickListener implements OnClickListener {

	final EvsalinActivity activity;

	BackClickListener(EvsalinActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.webView.canGoBack()) {
			activity.webView.goBack();
		}
	}

}
