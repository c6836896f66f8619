package com.evsalin.sdk.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.evsalin.sdk.lib.and.EvsalinConstants;
import com.evsalin.sdk.lib.and.offers.EvsalinOffersConstants;
import com.evsalin.sdk.lib.exhandler.ExceptionHandler;
import com.evsalin.stubs.StubServer;

/**
 * Android's part for a run or test under Robolectric: the installer grants the permissions that
 * the manifest asks for, the device has a phone id, and the SDK's server settings point at the
 * stand-in server on this machine.
 */
public class Host {

	public static void prepare(Application app, StubServer server) throws Exception {
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
		EvsalinConstants.URL_LIVE = server.url(StubServer.AD_PATH);
		EvsalinConstants.URL_GCM = server.url("/adGCM.php");
		EvsalinOffersConstants.url = server.url("/wallet.php");
		ExceptionHandler.reportUrl = server.url("/crash.php");
	}
}
