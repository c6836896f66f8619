/*
 * Reads the default WebView user agent into EvsalinUtil.userAgent. A WebView is created here, so
 * this must run on the UI thread.
 */
package com.evsalin.sdk.lib.and;

import android.app.Activity;
import android.webkit.WebView;

class UserAgentLoader implements Runnable {

	private final Activity activity;

	UserAgentLoader(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			EvsalinUtil.userAgent = new WebView(activity).getSettings().getUserAgentString();
			// A user agent containing "UNAVAILABLE" is stored as an empty string.
			if (EvsalinUtil.userAgent.contains("UNAVAILABLE")) {
				EvsalinUtil.userAgent = "";
			}
		} catch (Exception exception) {
		}
	}
}
