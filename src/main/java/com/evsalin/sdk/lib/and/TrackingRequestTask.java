/*
 * Fires a single GET to a tracking URL on the calling thread, sending the SDK user agent, and only
 * logs the event name, status code and URL.
 */
package com.evsalin.sdk.lib.and;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings("deprecation")
class TrackingRequestTask implements Runnable {

	final EvsalinView adView;

	private final String eventName;

	private final String url;

	TrackingRequestTask(final EvsalinView adView, final String url, final String eventName) {
		this.adView = adView;
		this.url = url;
		this.eventName = eventName;
	}

	@Override
	public void run() {

		// An empty URL means there is nothing to track, so no connection is opened.
		if (url.length() == 0) {
			return;
		}

		// The lock is this task object, so it only serializes runs of the same instance.
		synchronized (this) {
			HttpURLConnection httpUrlConnection = null;
			try {
				httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
				httpUrlConnection.setRequestProperty("User-Agent", EvsalinUtil.getUA());
				// Connect and read each give up after 5 seconds, and the timeout lands in the
				// catch.
				httpUrlConnection.setConnectTimeout(5000);
				httpUrlConnection.setReadTimeout(5000);

				EvsalinUtil.logMessage(null, Log.DEBUG, "Sending request");

				// Reading the status code is what sends the request. The status is logged only,
				// and the body is never read.
				final int statusCode = httpUrlConnection.getResponseCode();
				EvsalinUtil.logMessage(null, Log.DEBUG, "Response Code => " + statusCode);
				EvsalinUtil.logMessage("EvsalinView", Log.DEBUG, "Tracking:" + eventName + ":" + statusCode + ":" + url);
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				if (httpUrlConnection != null) {
					// The connection is released on success and on failure.
					httpUrlConnection.disconnect();
				}
			}
		}
	}

}
