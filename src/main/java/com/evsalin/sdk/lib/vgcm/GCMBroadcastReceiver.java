package com.evsalin.sdk.lib.vgcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Takes GCM's REGISTRATION and RECEIVE broadcasts and hands each intent to the app's
 * GCMBaseIntentService, the class GCMIntentService in the app's package.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(GCMRegistrar.TAG, "Push broadcast " + intent.getAction());
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
