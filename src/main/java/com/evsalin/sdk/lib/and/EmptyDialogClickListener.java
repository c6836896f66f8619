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
	 * @param adm the adm
	 */
	EmptyDialogClickListener(final EvsalinAdStart adm) {
		adStart = adm;
	}

	/**
	 * Empty: a click does nothing beyond what the dialog itself does.
	 */
	public void onClick(DialogInterface arg0, int arg1) {

	}
}
