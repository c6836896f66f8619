package com.evsalin.sdk.lib.and;

import android.content.DialogInterface;

/**
 * "Yes" of ClientGame's exit dialog: leaves the game.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {

	/** The game. */
	final ClientGame game;

	ExitConfirmListener(final ClientGame game) {
		this.game = game;
	}

	public void onClick(DialogInterface dialog, int which) {
		game.finish();
	}
}
