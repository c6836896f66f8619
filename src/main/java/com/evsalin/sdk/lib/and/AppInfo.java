package com.evsalin.sdk.lib.and;

import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * One installed app as EvsalinUtil.getPackages lists it.
 */
public class AppInfo {

	public String label = "";

	public String packageName = "";

	public String versionName = "";

	public int versionCode = 0;

	public Drawable icon;

	/** Writes the entry to the debug log, as getPackages does for each app it lists. */
	public void load() {
		EvsalinUtil.logMessage(null, Log.DEBUG, label + "\t" + packageName + "\t" + versionName + "\t" + versionCode);
	}
}
