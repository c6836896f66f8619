package com.evsalin.sdk.lib.and;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * The view's UI-thread handler. Message 0 says that an ad's view is in place: the view, hidden
 * until then, is shown.
 */
class AdViewHandler extends Handler {

	final EvsalinView adView;

	AdViewHandler(final EvsalinView adView) {
		super(Looper.getMainLooper());
		this.adView = adView;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			adView.setVisibility(View.VISIBLE);
		}
	}
}
