/*
 * Receives the install-referrer broadcast, stores the URL-decoded referrer in private preferences,
 * and hands the same intent on to the app's other receivers. onReceive writes the value under the
 * key "referrer" in the "referrer" preferences file, and getReferrer reads it back from there.
 * getReferrer returns null until a broadcast has been stored. Every extra of the incoming intent
 * is logged first, and any exception in the handler is caught and logged, so the broadcast itself
 * never fails.
 */
package com.evsalin.sdk.lib.and;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import java.net.URLDecoder;

public class EvsalinTracker extends BroadcastReceiver {
	private String logTag = "EVSALIN_TRACKER";
	public static String getReferrer(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("referrer", Context.MODE_PRIVATE);
		return prefs.getString("referrer", null);
	}
	
	public EvsalinTracker() {
		EvsalinUtil.logMessage(logTag, Log.DEBUG, "Recieved Broadcast");
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		EvsalinUtil.logMessage(logTag, Log.DEBUG, "ReferrerReceiver.onReceive(Context, Intent)");
		try{
			if (intent != null) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					for (String key : extras.keySet()) {
						EvsalinUtil.logMessage(logTag, Log.DEBUG, "ReferrerReceiver : " + key + " -> " + extras.get(key));
					}
				} else
					EvsalinUtil.logMessage(logTag, Log.DEBUG, "ReferrerReceiver : no extras");
			}
			
			// Only this action is stored and forwarded; other intents are only logged. A null
			// action would throw here, and the outer catch would log it.
			if (intent != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
				String referrer = intent.getStringExtra("referrer");
				if (referrer != null) {
					String decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
					
					EvsalinUtil.logMessage(logTag, Log.DEBUG, "ReferrerReceiver.onReceive(Context, Intent)" + "context :: "+context+ "\nRaw referrer: " + referrer + "\nReferrer: " + decodedReferrer);
					SharedPreferences prefs = context.getSharedPreferences("referrer", Context.MODE_PRIVATE);
					// commit() writes synchronously, so the stored value is on disk before
					// forwarding starts.
					prefs.edit().putString("referrer", decodedReferrer).commit();
					// Forward the referrer to the other receivers of this package
					intent.setComponent(null);
					for (ResolveInfo rinfo : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
						ActivityInfo info = rinfo.activityInfo;
						if ((info.enabled) && (info.exported) && (info.packageName.equals(context.getPackageName()))) {
							String className = info.name;
							// Skipping this class keeps it from calling itself. Each other
							// receiver is built with its no-arg constructor and called directly,
							// with the intent's class set to it. A failure in one receiver is
							// logged and does not stop the rest.
							if (!info.name.equals(getClass().getName())) try {
								BroadcastReceiver receiver = (BroadcastReceiver)Class.forName(className).newInstance();
								intent.setClassName(context, className);
								receiver.onReceive(context, intent);
							} catch (Throwable t) {
								EvsalinUtil.logMessage(logTag, Log.DEBUG, "Error with receiver " + className);
								t.printStackTrace();
							}
						}
					}
				}
			}
		}catch(Exception e){
			EvsalinUtil.logMessage(logTag, Log.DEBUG, "Exception"+e.toString());
		}
	}
}
