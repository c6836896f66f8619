/*
 * Reports true only when the server url answers 200; a failed connection, an exception or any
 * other status gives false.
 */
package com.evsalin.sdk.lib.and;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Answers, off the UI thread, whether the ad server at EvsalinConstants.URL_LIVE answers with
 * status 200.
 */
class ConnectionChecker extends AsyncTask<Void, Void, Boolean> {

	private static final int TIMEOUT_MS = 5000;

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(EvsalinConstants.URL_LIVE).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// getResponseCode sends the request; with both timeouts at 5000 ms, one check can wait
			// about ten seconds.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Ad server not reached: " + e.getMessage());
			return false;
		} finally {
			if (connection != null) {
				// Runs after both the return and the catch, so the connection is released on every
				// outcome.
				connection.disconnect();
			}
		}
	}
}
