package com.evsalin.sdk.lib.and;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 */
class EmptyDialogClickListener implements DialogInterface.OnClickListener {
	
	/** The ad start. */
	final EvsalinAdStart	adStart;
	
	/**
	 * Instantiates a new empty dialog click listener.
	 *
	 * @param adStart the launch activity
	 */
	EmptyDialogClickListener(final EvsalinAdStart adStart) {
		this.adStart = adStart;
	}

	/**
	 * Empty: a click does nothing beyond what the dialog itself does.
	 */
	public void onClick(DialogInterface dialog, int which) {

	}
}
