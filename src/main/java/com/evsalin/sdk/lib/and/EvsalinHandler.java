package com.evsalin.sdk.lib.and;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The Class EvsalinHandler to handle msgs.
 */
class EvsalinHandler extends Handler {
	
	/** The Constant MSG_SHOW_MESSAGE. */
	private static final int	MSG_SHOW_MESSAGE	= 1;
	
	/** Starts the game. */
	static final int	MSG_LAUNCH_GAME		= 2;
	
	/** Shows the text in an alert that stays on this screen. */
	private static final int	MSG_SHOW_ALERT		= 3;
	
	/** Shows the text in an alert whose Ok finishes the activity; with no text, finishes at once. */
	static final int	MSG_ALERT_AND_FINISH	= 4;
	
	/** Finishes the activity. */
	static final int	MSG_FINISH			= 5;

	
	/** The activity ref. */
	private final WeakReference activityRef;

	/**
	 * Instantiates a new evsalin handler.
	 *
	 * @param act the activity
	 */
	EvsalinHandler(final EvsalinAdStart act) {
		// Held weakly so queued messages do not keep the activity alive; get() returns null once
		// it has been collected.
		activityRef = new WeakReference(act);
	}

	final void finishActivity() {
		((EvsalinAdStart) activityRef.get()).finish();
	}

	/*
	 * ( non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {

		// Every case below uses this directly, so a message that arrives after the activity has
		// been collected is dropped.
		EvsalinAdStart adStart = (EvsalinAdStart) activityRef.get();
		if (adStart == null) {
			return;
		}

		switch (msg.what) {

			case MSG_SHOW_MESSAGE:
				adStart.showOnUiThread(msg.obj.toString());
				break;

			case MSG_LAUNCH_GAME:
				adStart.launchGame();
				break;

			case MSG_SHOW_ALERT:
				adStart.showAlert(msg.obj.toString());
				break;

			case MSG_ALERT_AND_FINISH:
				if(msg.obj.toString().length() == 0){
					finishActivity();
				}else{
					final AlertDialog.Builder dlg = new AlertDialog.Builder(adStart);
					dlg.setTitle(EvsalinAdStart.appName);
					dlg.setMessage(msg.obj.toString());
					// Not cancelable, so Ok is the only way out, and its listener finishes the
					// activity.
					dlg.setCancelable(false);
					dlg.setPositiveButton("Ok", new OkClickListener(this));
					dlg.show();
				}

				break;

			case MSG_FINISH:
				finishActivity();
				break;
		}

		super.handleMessage(msg);
	}
}
