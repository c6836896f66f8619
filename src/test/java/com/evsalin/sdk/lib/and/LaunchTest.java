/*
 * Robolectric tests for the launcher activity EvsalinAdStart, covering its whole start-up path.
 * The activity shows a loading view and requests an interstitial for its default zone. It then
 * moves on to ClientGame once the ad closes, the request fails or the time-out passes. Most tests
 * build the activity without lifecycle calls, set the stub server or fields first, and then drive
 * the lifecycle step by step. Other tests cover the fallback zone on a return visit, the
 * no-network alert, a loading picture shipped in assets, ClientGame's exit prompt and the
 * activity's handler messages.
 */
package com.evsalin.sdk.lib.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsalin.sdk.lib.and.utils.ScaledBitmapDrawable;
import com.evsalin.stubs.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class LaunchTest extends AdTestBase {

	private ActivityController<EvsalinAdStart> launcher() {
		// Builds a launcher-style MAIN intent but runs no lifecycle step, so callers can serve
		// replies or change fields before create.
		return Robolectric.buildActivity(EvsalinAdStart.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), EvsalinAdStart.class));
	}

	private void serveImage(EvsalinAdStart start) throws Exception {
		// Tests call this before setup, so the reply is in place when the activity fetches.
		serve(start.defaultZoneId, 2, "{'rendertype':'image','bannerurl':'" + server.url("/b.png")
				+ "','clickurl':'" + server.url("/landing") + "'}");
	}

	private boolean adShown(EvsalinAdStart start) {
		// Null-safe, because the view and its dialog exist only after the fetch has reached show.
		return start.adView != null && start.adView.interstitialDialog != null && start.adView.interstitialDialog.isShowing();
	}

	private Intent nextStarted(EvsalinAdStart start) throws Exception {
		// A one-element array lets the lambda store the intent it pops, so each intent is taken
		// from the queue exactly once.
		Intent[] next = new Intent[1];
		runUntil(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
		return next[0];
	}

	private View loadingView(EvsalinAdStart start) {
		// The loading view is the first child of the container's first child.
		return ((ViewGroup) start.container.getChildAt(0)).getChildAt(0);
	}

	private static void idleSeconds(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	@Test
	public void adThenGame() throws Exception {
		ActivityController<EvsalinAdStart> controller = launcher();
		EvsalinAdStart start = controller.get();
		serveImage(start);
		controller.setup();
		assertTrue(loadingView(start) instanceof EvsalinLoadingViewB);
		runUntil(() -> adShown(start));
		// The first ad request carries the default zone id as the admaid parameter.
		assertEquals(start.defaultZoneId, server.hits(StubServer.AD_PATH).get(0).get("admaid"));
		idleSeconds(20); // the wait running out leaves an ad on screen alone
		assertTrue(adShown(start));
		assertNull(shadowOf(start).getNextStartedActivity());

		start.adView.closeButtonLayout.getChildAt(0).performClick();
		Intent game = nextStarted(start);
		// Closing the ad launches ClientGame.
		assertEquals(ClientGame.class.getName(), game.getComponent().getClassName());
		ClientGame client = Robolectric.buildActivity(ClientGame.class, game).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) client.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Game Started", ((TextView) layout.getChildAt(0)).getText().toString());
		// In this path the launcher stays open after starting the game, unlike the time-out path
		// below.
		assertFalse(start.isFinishing());
	}

	@Test
	public void customLoadingScreenWhenTheAppShipsThePictureAndItTimesOut() throws Exception {
		ActivityController<EvsalinAdStart> controller = launcher().create();
		// The ApkAssets are saved before the change so that the finally block can put them back
		// and later tests see the original assets.
		AssetManager assets = controller.get().getAssets();
		Object apkAssets = ReflectionHelpers.callInstanceMethod(assets, "getApkAssets");
		File app = folder.newFile("app.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(app))) {
			// Adds an 8×6 JPEG as assets/admofiloading.jpg inside a throwaway APK, which is then
			// added as an asset path by reflection.
			zip.putNextEntry(new ZipEntry("assets/admofiloading.jpg"));
			ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", zip);
		}
		ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ClassParameter.from(String.class, app.getPath()));
		try {
			// A 3000 ms server delay keeps the ad away, so the loading screen stays up and the
			// time-out path runs.
			server.delayMs = 3000;
			EvsalinAdStart start = controller.start().resume().visible().get();
			EvsalinLoadingViewCustom custom = (EvsalinLoadingViewCustom) loadingView(start);
			LinearLayout column = (LinearLayout) custom.getChildAt(0);
			assertEquals("Loading..", ((TextView) column.getChildAt(0)).getText().toString());
			assertTrue(column.getChildAt(1) instanceof ProgressBar);
			// A width of 8 shows that the background is the picture from the added APK.
			assertEquals(8, ((ScaledBitmapDrawable) custom.getBackground()).getBitmap().getWidth());

			// Idles for exactly the view's time-out in seconds. After that, ClientGame must have
			// been started.
			idleSeconds(start.adView.getTimeOut());
			assertEquals(ClientGame.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		} finally {
			ReflectionHelpers.callInstanceMethod(assets, "setApkAssets", ClassParameter.from(apkAssets.getClass(), apkAssets),
					ClassParameter.from(boolean.class, true));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void loadingPictureCoversOnlyItsBounds() {
		Bitmap picture = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ScaledBitmapDrawable drawable = new ScaledBitmapDrawable(activity.getResources(), picture);
		drawable.setBounds(0, 0, 2, 2);
		Bitmap screen = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		screen.eraseColor(Color.WHITE);
		drawable.draw(new Canvas(screen));
		// The pixel at (1, 1) lies inside the 2×2 bounds and becomes red. The pixel at (3, 3) lies
		// outside them and stays white.
		assertEquals(Color.RED, screen.getPixel(1, 1));
		assertEquals(Color.WHITE, screen.getPixel(3, 3));
	}

	@Test
	public void fallbackZoneAfterAFailedFirstAttemptThenFinish() throws Exception {
		// A 500 status fails the first attempt, so the launcher moves straight on to the game.
		server.status = 500;
		ActivityController<EvsalinAdStart> controller = launcher().setup();
		EvsalinAdStart start = controller.get();
		assertEquals(ClientGame.class.getName(), nextStarted(start).getComponent().getClassName());

		server.status = 200; // the user comes back from the game; the fallback zone has no ad
		controller.pause().stop().restart().resume();
		runUntil(start::isFinishing);
		// One request came from the first launch and one from the return visit. The second request
		// names the fallback zone, read by reflection.
		assertEquals(2, server.hits(StubServer.AD_PATH).size());
		assertEquals(ReflectionHelpers.getField(start, "fallbackZoneId"), server.hits(StubServer.AD_PATH).get(1).get("admaid"));
	}

	@Test
	public void noAnswerWithinTheTimeOutEndsTheWaitAsAMissingAd() throws Exception {
		server.delayMs = 3000;
		EvsalinAdStart start = launcher().setup().get();
		EvsalinView adView = start.adView;
		idleSeconds(adView.getTimeOut());
		assertNull(adView.currentAd); // the server has not answered yet
		assertEquals(ClientGame.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
		// After a time-out the launcher finishes and leaves fetching switched off.
		assertFalse(adView.getFetchingAdsEnabled());
	}

	@Test
	public void noNetworkAlertOrMoveOn() throws Exception {
		// A null active network makes the device count as offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		ActivityController<EvsalinAdStart> controller = launcher().create();
		// The flag is set after create and before start, so only this instance shows the alert.
		// Its positive button then finishes the activity.
		ReflectionHelpers.setField(controller.get(), "showNetworkError", true);
		EvsalinAdStart start = controller.start().resume().visible().get();
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(EvsalinAdStart.appName + " requires a valid internet connection", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runUntil(start::isFinishing);

		EvsalinAdStart plain = launcher().setup().get();
		assertEquals(ClientGame.class.getName(), nextStarted(plain).getComponent().getClassName());
		// A plain offline launch goes to the game without sending a single ad request.
		assertTrue(server.hits(StubServer.AD_PATH).isEmpty());
	}

	@Test
	public void comingBackFromAClickedAdOrAThirdPartyInterstitialLoadsNoOtherAd() throws Exception {
		ActivityController<EvsalinAdStart> clicked = launcher();
		serveImage(clicked.get());
		EvsalinAdStart start = clicked.setup().get();
		runUntil(() -> adShown(start));
		EvsalinView adView = start.adView;
		long now = SystemClock.uptimeMillis();
		((View) adView.currentAd.adRenderer).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(EvsalinActivity.class.getName(), nextStarted(start).getComponent().getClassName());
		clicked.pause().stop().restart().resume();
		assertSame(adView, start.adView);

		ActivityController<EvsalinAdStart> thirdParty = launcher();
		thirdParty.get().defaultZoneId = "tp";
		// A Google interstitial reply marks the view as third-party. The dialog that the adapter
		// shows is awaited instead of the SDK's own one.
		serve("tp", 2, "{'rendertype':'admob','adtype':2,'adapterkeys':['unit-1']}");
		EvsalinAdStart other = thirdParty.setup().get();
		runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		EvsalinView thirdPartyView = other.adView;
		assertTrue(thirdPartyView.bIsThirdPartyInterstitial);
		thirdParty.pause().stop().restart().resume();
		assertSame(thirdPartyView, other.adView);
		// One request per launch, so neither return visit fetched again.
		assertEquals(2, server.hits(StubServer.AD_PATH).size());
	}

	@Test
	public void clientGameBackAsksExitYesLeavesNoKeeps() throws Exception {
		// A 500 status skips the ad so that the game opens at once.
		server.status = 500;
		EvsalinAdStart start = launcher().setup().get();
		ClientGame game = Robolectric.buildActivity(ClientGame.class, nextStarted(start)).setup().get();
		game.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit ?", shadowOf(ask).getMessage().toString());
		// The negative button keeps the game running. The positive button on a second prompt
		// finishes it.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(game.isFinishing());
		game.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void messagesOneAndThreeShowTheirText() throws Exception {
		EvsalinAdStart start = launcher().create().get();
		// The handler is read by reflection from a private field.
		Handler handler = ReflectionHelpers.getField(start, "handler");
		handler.sendMessage(Message.obtain(handler, 1, "Welcome back"));
		handler.sendMessage(Message.obtain(handler, 3, "Daily bonus"));
		shadowOf(Looper.getMainLooper()).idle();
		// Message 1 shows its text as a toast, and message 3 shows it in an alert.
		assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Daily bonus", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void messagesAfterTheActivityIsCollectedAreDropped() {
		// A collected activity is simulated by clearing the weak reference. The test passes only
		// if handling every message from 1 to 5 throws nothing.
		EvsalinHandler handler = new EvsalinHandler(launcher().create().get());
		((WeakReference<?>) ReflectionHelpers.getField(handler, "activityRef")).clear(); // as the collector does
		for (int what = 1; what <= 5; what++) {
			handler.handleMessage(Message.obtain(handler, what, "text"));
		}
	}
}
