package com.evsalin.sdk.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.evsalin.sdk.lib.and.EvsalinConstants;
import com.evsalin.sdk.lib.and.offers.EvsalinOffersConstants;
import com.evsalin.sdk.lib.exhandler.ExceptionHandler;
import com.evsalin.stubs.StubServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android's part for a run or test under Robolectric: the installer grants the permissions that
 * the manifest asks for, the device has a phone id, and the SDK's server settings point at the
 * stand-in server on this machine.
 */
public class Host {

	public static void prepare(Application app, StubServer server) throws Exception {
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
		Matcher permission = Pattern.compile("<uses-permission android:name=\"([^\"]+)\"").matcher(manifest);
		while (permission.find()) {
			shadowOf(app).grantPermissions(permission.group(1));
		}
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("310260");
		EvsalinConstants.URL_LIVE = server.url(StubServer.AD_PATH);
		EvsalinConstants.URL_GCM = server.url("/adGCM.php");
		EvsalinOffersConstants.url = server.url("/wallet.php");
		ExceptionHandler.reportUrl = server.url("/crash.php");
	}
}
