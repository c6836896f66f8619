package com.evsalin.sdk.lib.and;

import android.content.DialogInterface;

/**
 * Finishes the handler's activity when the dialog button is clicked.
 */
class OkClickListener implements DialogInterface.OnClickListener {

	
	/** The handler. */
	final EvsalinHandler handler;

	
	OkClickListener(EvsalinHandler adHandler) {
		handler = adHandler;
	}

	
	/**
	 * Finishes the activity that the handler holds weakly, closing the screen behind the dialog.
	 */
	public void onClick(DialogInterface dialog, int which) {
		handler.finishActivity();
	}

}
