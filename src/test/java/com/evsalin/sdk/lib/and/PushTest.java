/*
 * Robolectric tests for GCM push and the install referrer, from registration to the notification a
 * message produces. The helper plays both sides of the exchange: it sends the broadcast and then
 * runs the service the app's receiver starts until it stops itself. Registration stores the id,
 * and a later launch reports the device to /adGCM.php. Push messages become notifications whose
 * intent depends on the message URL and class. The referrer is decoded, stored and passed on to
 * another receiver. The sender id is static, so it is cleared after every test.
 */
package com.evsalin.sdk.lib.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.evsalin.sdk.lib.vgcm.GCMRegistrar;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Push registration, device reports, push messages and the install referrer. */
public class PushTest extends AdTestBase {

	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String REFERRER = "com.android.vending.INSTALL_REFERRER";
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void clearSender() {
		// The next launch in another test then sends no registration request.
		EvsalinAdStart.gcmSenderId = "";
	}

	/**
	 * Plays GCM: broadcasts the intent to the app, then plays Android's part by running the service
	 * that the app's receiver starts, and waits until it is handled.
	 */
	private void gcm(Intent intent) throws Exception {
		// Adds the app's package as the category, as GCM does when it addresses a broadcast to an
		// app.
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// Runs the started service with the intent the receiver built, waits until it stops
		// itself, and then destroys it.
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
		runUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	@Test
	public void registersOnceThenReportsDevice() throws Exception {
		GCMRegistrar.checkManifest(app);
		// The sender id must be set before create, so that create requests registration with it.
		EvsalinAdStart.gcmSenderId = "4711";
		Robolectric.buildActivity(EvsalinAdStart.class).create();
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("4711", register.getStringExtra("sender"));

		gcm(new Intent(REGISTRATION).putExtra("registration_id", "reg-1"));
		assertEquals("reg-1", GCMRegistrar.getRegistrationId(app));

		// A second launch with a stored id starts no service. It reports the device instead.
		Robolectric.buildActivity(EvsalinAdStart.class).create();
		assertNull(shadowOf(app).getNextStartedService());
		runUntil(() -> server.hits("/adGCM.php").size() == 1);
		Map<String, String> hit = server.hits("/adGCM.php").get(0);
		assertEquals("reg-1", hit.get("regid"));
		// The zone and device values are the ones the activity and the test device provide.
		assertEquals("YOUR_ZONE_ID", hit.get("admaid"));
		assertEquals("490154203237518", hit.get("im"));
	}

	@Test
	public void sendGcmPostsRegistrationForZone() throws Exception {
		EvsalinUtil.sendGcm(app, "partner", "zone-7", "android-id", "reg-9");
		runUntil(() -> server.hits("/adGCM.php").size() == 1);
		assertEquals("reg-9", server.hits("/adGCM.php").get(0).get("regid"));
		assertEquals("zone-7", server.hits("/adGCM.php").get(0).get("admaid"));
	}

	private Intent push(String message) throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears earlier notifications, so the first one listed belongs to this push.
		manager.cancelAll();
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		// Returns the intent saved in the notification's PendingIntent, or null when the push
		// produced no notification.
		return shown.isEmpty() ? null : shadowOf(shown.get(0).contentIntent).getSavedIntent();
	}

	private static String message(String msg, String url, String cls) {
		return "{\"message\":{\"msg\":\"" + msg + "\",\"url\":\"" + url + "\",\"pkg\":\""
				+ RuntimeEnvironment.getApplication().getPackageName() + "\",\"class\":\"" + cls + "\"}}";
	}

	@Test
	public void pushMessageNotifiesWithItsUrl() throws Exception {
		// A percent-encoded URL is decoded before it becomes the intent's data.
		Intent open = push(message("News", "http%3A%2F%2Fnews.example%2Fa%3Fb%3D1", ""));
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://news.example/a?b=1", open.getDataString());
		// geo and market links are used as they are.
		assertEquals("geo:1,2", push(message("Map", "geo:1,2", "")).getDataString());
		assertEquals("market://details?id=x", push(message("Get", "market://details?id=x", "")).getDataString());

		String pkg = app.getPackageName();
		// An app: URL with a class opens that activity directly. Naming EvsalinActivity produces
		// no notification.
		assertEquals(ClientGame.class.getName(), push(message("Play", "app:" + pkg, ClientGame.class.getName())).getComponent().getClassName());
		assertNull(push(message("Play", "app:" + pkg, EvsalinActivity.class.getName())));
		// An empty message, an empty URL, an ftp link or unparsable JSON each produce no
		// notification.
		assertNull(push(message("", "http://news.example/", "")));
		assertNull(push(message("News", "", "")));
		assertNull(push(message("News", "ftp://news.example/", "")));
		assertNull(push("{\"message\":"));
	}

	public static class OtherReceiver extends BroadcastReceiver {
		/**
		 * Static and thread-safe, so it can be read from the test after delivery. It is never
		 * cleared.
		 */
		static final List<Intent> received = new CopyOnWriteArrayList<Intent>();

		@Override
		public void onReceive(Context context, Intent intent) {
			received.add(intent);
		}
	}

	@Test
	public void installReferrerIsStoredAndForwarded() throws Exception {
		// Registers a second exported receiver for the referrer action, so forwarding can be
		// observed.
		ActivityInfo other = new ActivityInfo();
		other.name = OtherReceiver.class.getName();
		other.packageName = app.getPackageName();
		other.applicationInfo = app.getApplicationInfo();
		other.exported = true;
		shadowOf(app.getPackageManager()).addOrUpdateReceiver(other);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(new ComponentName(app, OtherReceiver.class), new IntentFilter(REFERRER));

		// The referrer arrives percent-encoded, is stored decoded, and reaches the other receiver
		// exactly once.
		app.sendBroadcast(new Intent(REFERRER).setPackage(app.getPackageName()).putExtra("referrer", "utm_source%3Dnews%26utm_medium%3Dmail"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=news&utm_medium=mail", EvsalinTracker.getReferrer(app));
		assertEquals(1, OtherReceiver.received.size());
	}
}
