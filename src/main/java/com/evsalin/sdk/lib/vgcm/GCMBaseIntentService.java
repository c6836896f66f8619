package com.evsalin.sdk.lib.vgcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handles the intents that GCM sends to the app: REGISTRATION answers (the id is stored through
 * GCMRegistrar before onRegistered) and RECEIVE messages. Each intent is handled on the service's
 * worker thread.
 */
public abstract class GCMBaseIntentService extends IntentService {

	static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	/** Called once GCM has given the app a registration id; the id is stored already. */
	protected abstract void onRegistered(Context context, String registrationId);

	/** Called once GCM has dropped the registration; the stored id is cleared already. */
	protected abstract void onUnregistered(Context context, String registrationId);

	/** Called for each message sent to the app. */
	protected abstract void onMessage(Context context, Intent intent);

	/** Called when GCM dropped messages that were not delivered. */
	protected abstract void onDeletedMessages(Context context, int total);

	/** Called when registration failed for good. */
	protected abstract void onError(Context context, String errorId);

	/**
	 * Called when registration failed but may work later; true when the app wants to try again.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			handleRegistration(context, intent);
		} else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				int total = 0;
				try {
					total = Integer.parseInt(intent.getStringExtra("total_deleted"));
				} catch (NumberFormatException e) {
					Log.e(GCMRegistrar.TAG, "Unreadable count of deleted messages");
				}
				onDeletedMessages(context, total);
			} else {
				onMessage(context, intent);
			}
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");
		Log.d(GCMRegistrar.TAG, "Registration answer: id " + registrationId + ", error " + error + ", unregistered " + unregistered);
		if (registrationId != null) {
			GCMRegistrar.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
		} else if (unregistered != null) {
			GCMRegistrar.clearRegistrationId(context);
			onUnregistered(context, unregistered);
		} else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
			onRecoverableError(context, error);
		} else if (error != null) {
			onError(context, error);
		}
	}
}
