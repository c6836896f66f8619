package com.evsalin.sdk.lib.vgcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * The app side of GCM registration: checks that the device and the manifest can take part, asks
 * the GCM service for a registration id and keeps the id that GCMBaseIntentService receives.
 */
public final class GCMRegistrar {

	static final String TAG = "GCMRegistrar";

	/** The package of the GCM service on the device. */
	static final String GSF_PACKAGE = "com.google.android.gsf";

	static final String INTENT_TO_GCM_REGISTRATION = "com.google.android.c2dm.intent.REGISTER";

	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";

	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

	private static final String PREFERENCES = "com.google.android.gcm";

	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * Throws UnsupportedOperationException when the device is older than Froyo or has no GCM
	 * service installed.
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Push needs API level 8, this device has " + Build.VERSION.SDK_INT);
		}
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("No push service (" + GSF_PACKAGE + ") on this device");
		}
	}

	/**
	 * Throws IllegalStateException when the manifest lacks the app's C2D_MESSAGE permission or a
	 * receiver for GCM's REGISTRATION and RECEIVE intents.
	 */
	public static void checkManifest(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		String permissionName = packageName + ".permission.C2D_MESSAGE";
		try {
			packageManager.getPermissionInfo(permissionName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("The manifest lacks the permission " + permissionName);
		}
		String[] actions = { INTENT_FROM_GCM_REGISTRATION_CALLBACK, INTENT_FROM_GCM_MESSAGE };
		for (String action : actions) {
			Intent intent = new Intent(action);
			intent.setPackage(packageName);
			if (packageManager.queryBroadcastReceivers(intent, 0).isEmpty()) {
				throw new IllegalStateException("The manifest has no receiver for " + action);
			}
		}
	}

	/**
	 * Asks the GCM service for a registration id for the given sender ids. The answer comes as a
	 * REGISTRATION intent to the app's GCMBaseIntentService.
	 */
	public static void register(Context context, String... senderIds) {
		StringBuilder senders = new StringBuilder();
		for (String senderId : senderIds) {
			if (senders.length() > 0) {
				senders.append(',');
			}
			senders.append(senderId);
		}
		Log.v(TAG, "Asking for a push registration for senders " + senders);
		Intent intent = new Intent(INTENT_TO_GCM_REGISTRATION);
		intent.setPackage(GSF_PACKAGE);
		// The pending intent tells GCM which app asks.
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		intent.putExtra("sender", senders.toString());
		context.startService(intent);
	}

	/** The stored registration id, "" when there is none. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	static void clearRegistrationId(Context context) {
		getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
