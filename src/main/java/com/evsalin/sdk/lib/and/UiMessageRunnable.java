package com.evsalin.sdk.lib.and;

import android.widget.Toast;

/**
 * Shows a message to the user as a toast; run on the UI thread by EvsalinAdStart.showOnUiThread.
 */
class UiMessageRunnable implements Runnable {

	/** The ad start. */
	final EvsalinAdStart adStart;

	/** The message. */
	final String message;

	UiMessageRunnable(final EvsalinAdStart adStart, final String message) {
		this.adStart = adStart;
		this.message = message;
	}

	public void run() {
		Toast.makeText(adStart, message, Toast.LENGTH_LONG).show();
	}
}
