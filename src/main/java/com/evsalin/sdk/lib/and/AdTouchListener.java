/*
 * Each action, down, move, up or any other, returns false, so the listener never takes over a
 * touch and the ad web view's own handling still runs for every event.
 */
package com.evsalin.sdk.lib.and;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * Touch listener for the ad web view that never consumes events.
 */
class AdTouchListener implements OnTouchListener {

		final EvsalinAdWebView webView;
		 AdTouchListener(EvsalinAdWebView adWebView) {
			webView = adWebView;
		}

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				return false;
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				return false;
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				return false;
			}

			return false;
		}
	}
