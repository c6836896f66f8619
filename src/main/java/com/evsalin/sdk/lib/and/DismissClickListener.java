package com.evsalin.sdk.lib.and;

import android.content.DialogInterface;

/**
 * "No" of ClientGame's exit dialog: only closes the dialog, the game goes on.
 */
class DismissClickListener implements DialogInterface.OnClickListener {

	/** The game. */
	final ClientGame game;

	DismissClickListener(final ClientGame game) {
		this.game = game;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
