/*
 * Reloads the in-app browser's current page on click; it needs the activity's webView to be set
 * already.
 */
package com.evsalin.sdk.lib.and;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Reloads the browser's page.
 */
class ReloadClickListener implements OnClickListener {

	final EvsalinActivity activity;

	ReloadClickListener(EvsalinActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.webView.reload();
	}

}
