/*
 * Receives push messages and turns a message with both a text and a usable target into a tappable
 * notification. The message is JSON with a "message" object carrying msg, url and, for app
 * targets, pkg and class.
 */
package com.evsalin.sdk.lib.and;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.evsalin.sdk.lib.vgcm.GCMBaseIntentService;

import java.net.URLDecoder;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	public static SharedPreferences prefs;
	
	/**
	 * Holds the raw payload of the latest message. It stays set even when no notification is
	 * shown.
	 */
	public static String sGcmMessage=null;
	
	/**
	 * The sender id is read from EvsalinAdStart when the service is constructed, so it must be set
	 * before the first instance exists.
	 */
	public GCMIntentService() {
		super(EvsalinAdStart.gcmSenderId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onMessage(Context context, Intent intent) {
		
		// Any failure, such as a missing extra, invalid JSON or a null launch intent, falls to the
		// catch and is only printed.
		try {
			sGcmMessage=intent.getExtras().getString("message");
			JSONObject gcmJson=new JSONObject(sGcmMessage);
			EvsalinUtil.logMessage(null, Log.DEBUG, "gcmm :"+gcmJson);
			
			NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification noti = new Notification(android.R.drawable.ic_dialog_info,"message", System.currentTimeMillis());
	        // Auto-cancel removes the notification once the user taps it.
	        noti.flags |= Notification.FLAG_AUTO_CANCEL;
	        
	        if(sGcmMessage!=null){
	        	String gcmMsg=gcmJson.getJSONObject("message").optString("msg", "");
				// The url field is URL-decoded as UTF-8 before its scheme is checked. A missing
				// url becomes an empty string and shows nothing.
				String gcmUrl=URLDecoder.decode( gcmJson.getJSONObject("message").optString("url") , "UTF-8");
		        Intent myIntent=null; 
		        PendingIntent pendingIntent =null;
		        // Both text and target must be non-empty, otherwise no notification is posted.
		        if(gcmMsg.length()>0 && gcmUrl.length()>0){
		        	if (gcmUrl.startsWith("app:")){
		        		// Drops the four-character "app:" prefix, e.g. "app:com.example.game"
		        		// gives "com.example.game".
		        		String packageName = gcmUrl.substring(4);
		        		String pkg=gcmJson.getJSONObject("message").optString("pkg", ""); 
		        		String cls=gcmJson.getJSONObject("message").optString("class", ""); 
		                myIntent = getPackageManager().getLaunchIntentForPackage(packageName);
		                // The launch intent is retargeted to the pkg/class pair from the message,
		                // so that pair decides what opens.
		                myIntent.setClassName(pkg,cls);
		                // The intent is kept only if that component exists and is exported, so
		                // other apps' private activities are never used.
		                if (!isExportedActivity(pkg, cls)) {
		                	myIntent = null;
		                }
		            }else if (gcmUrl.startsWith("http:")|| gcmUrl.startsWith("geo:")|| gcmUrl.startsWith("google.streetview:")|| gcmUrl.startsWith("market:")){
		            	myIntent = new Intent(Intent.ACTION_VIEW);
		            	myIntent.setData(Uri.parse(gcmUrl));
		            }
		            
		            if(myIntent!=null){
		            	// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and
		            	// updates its extras. Notify id 0 replaces any earlier notification from
		            	// this service.
		            	pendingIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		            	noti.setLatestEventInfo(context, gcmMsg, "" , pendingIntent);
			            mNotificationManager.notify(0, noti);
		            }
		        }
	        }
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Returns false when the component cannot be found, as well as when it exists but is not
	 * exported.
	 */
	private boolean isExportedActivity(String pkg, String cls) {
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(new ComponentName(pkg, cls), 0);
			return info != null && info.exported;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	public void onError(Context context, String errorId) {
		
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

}
