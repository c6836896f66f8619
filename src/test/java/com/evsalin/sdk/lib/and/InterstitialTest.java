/*
 * Robolectric tests that fetch an ad for a zone, show it as an interstitial and then check the
 * dialog, the close button, the tracker hits on the stub server and the exact callback events. The
 * ready helper serves a reply, starts the fetch and waits for one more "ready" event. The other
 * helpers read the latest dialog and count events. The tests then drive the ad by clicking the
 * close button, pressing back, touching the renderer or calling the JavaScript bridge.
 */
package com.evsalin.sdk.lib.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class InterstitialTest extends AdTestBase {

	private String image(String clickUrl) {
		// Replies use single-quoted JSON. The impression and click trackers point at fixed
		// stub-server paths, so every test can count hits on /track/imp and /track/click.
		return "{'rendertype':'image','bannerurl':'" + server.url("/b.png") + "','clickurl':'" + clickUrl
				+ "','impressiontrackers':['" + server.url("/track/imp") + "'],'clicktrackers':['"
				+ server.url("/track/click") + "']}";
	}

	private EvsalinView ready(String zone, String adJson) throws Exception {
		serve(zone, 2, adJson);
		EvsalinView view = view(zone, 2);
		// The "ready" count is taken before the fetch, so a second or third call in one test waits
		// for its own event. In the touch test, the calls for zones w, m and t wait for the count
		// to reach 1, 2 and 3.
		int before = count("ready");
		view.startfetch();
		runUntil(() -> count("ready") > before);
		return view;
	}

	private static InterstitialDialog dialog() {
		// The cast assumes the latest dialog came from showInterstitial. Any other dialog type
		// throws ClassCastException.
		return (InterstitialDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Counts by frequency because events repeat. For example, two touches give two "clicked"
	 * entries.
	 */
	private int count(String event) {
		return Collections.frequency(callback.events, event);
	}

	@Test
	public void showInterstitialHoldsTheAdUnderTheCloseButtonAndCloseEndsItOnce() throws Exception {
		EvsalinView view = ready("i", image("http://x.example/"));
		view.showInterstitial();
		InterstitialDialog dialog = dialog();
		assertTrue(dialog.isShowing());
		// FLAG_FULLSCREEN is a bit in the flags mask, so it is tested with a bitwise AND rather
		// than equality.
		assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(dialog.frame.getChildAt(0) instanceof EvsalinAdWebView);
		// The close button must be the last child of the frame so that it is drawn above the ad.
		assertSame(view.closeButtonLayout, dialog.frame.getChildAt(dialog.frame.getChildCount() - 1));
		runUntil(() -> server.hits("/track/imp").size() == 1);

		view.closeButtonLayout.getChildAt(0).performClick();
		runUntil(() -> !dialog.isShowing());
		runUntil(() -> true);
		assertEquals(View.GONE, view.getVisibility());
		// The whole list is compared, so a close must add exactly one "completed" and no
		// "clicked".
		assertEquals("[loaded, ready, completed]", callback.events.toString());
	}

	@Test
	public void backDismissesTheInterstitialShownOnAGivenActivity() throws Exception {
		EvsalinView view = ready("i", image("http://x.example/"));
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		view.showInterstitial(other);
		InterstitialDialog dialog = dialog();
		// The dialog wraps the activity it was given rather than the fixture activity, which is
		// why the base context is unwrapped from the theme wrapper.
		assertSame(other, ((ContextThemeWrapper) dialog.getContext()).getBaseContext());
		runUntil(() -> server.hits("/track/imp").size() == 1);
		dialog.onBackPressed();
		runUntil(() -> !dialog.isShowing() && callback.events.contains("completed"));
		assertEquals(View.GONE, view.getVisibility());
		// Dismissing with back must report completion exactly once.
		assertEquals(1, count("completed"));
	}

	@Test
	public void vastVideoCloseButtonWaitsForTheSkipTime() throws Exception {
		String video = server.url("/files/v.mp4");
		// Gives the shadow player a 10000 ms clip with no preparation delay for the video URL, so
		// playback can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(10000, 0));
		EvsalinView view = ready("v", "{'rendertype':'vastvideo','bannerurl':'" + video + "','skiptime':0}");
		view.showInterstitial();
		// Even with skiptime 0, the close button is still detached after 1.9 s of main-looper time
		// and attached to the dialog frame by 2.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(view.closeButtonLayout.getParent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertSame(dialog().frame, view.closeButtonLayout.getParent());
	}

	@Test
	public void touchTracksTheClickOnceAndOpensTheClickUrl() throws Exception {
		EvsalinView view = ready("w", image(server.url("/landing")));
		view.showInterstitial();
		touch(view);
		touch(view);
		// Two touches on one ad produce two "clicked" events but only one click-tracker hit.
		runUntil(() -> server.hits("/track/click").size() == 1);
		assertEquals(2, count("clicked"));
		// Drops the first intent started on the activity, so the next intent read is the one
		// opened for the click.
		shadowOf(activity).getNextStartedActivity();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(EvsalinActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(server.url("/landing"), browser.getDataString());
		// The in-app browser activity reaches the ad view through a static field.
		assertSame(view, EvsalinActivity.adView);

		installStore();
		// Once a store is installed, a market link opens as an implicit intent with no component.
		touch(ready("m", image("market://details?id=some.app")));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertNull(opened.getComponent());
		assertEquals("market://details?id=some.app", opened.getDataString());

		// A tel link opens nothing but still counts as a click. The totals are 2 for w, plus 1 for
		// m, plus 1 for t, giving 4.
		touch(ready("t", image("tel:123")));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(4, count("clicked"));
		// No wait covers the tel ad's tracker request, so a short sleep gives it time. That makes
		// 3 hits: one each for w, m and t.
		Thread.sleep(200);
		assertEquals(3, server.hits("/track/click").size());
	}

	private static void touch(EvsalinView view) {
		// Sends a lone ACTION_DOWN at (5, 5) to the current renderer, which must be a View. No up
		// event follows.
		long now = SystemClock.uptimeMillis();
		((View) view.currentAd.adRenderer).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	@Test
	public void linkAdOpensTheBrowserOnItsUrl() throws Exception {
		EvsalinView view = ready("l", "{'rendertype':'linkad','bannerurl':'" + server.url("/offer") + "'}");
		view.showInterstitial();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(EvsalinActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(server.url("/offer"), browser.getDataString());
		// A link ad goes straight to the browser and never shows a dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void markupBridgeLogsOpensAndCloses() throws Exception {
		EvsalinView view = ready("k", "{'rendertype':'markup','markup':'<p>ad</p>'}");
		view.showInterstitial();
		// Looks up the object the renderer registered under the name "EvsalinBridge".
		JsBridge bridge = (JsBridge) shadowOf((WebView) view.currentAd.adRenderer).getJavascriptInterface("EvsalinBridge");
		// WebView exposes a method to page script only if it carries @JavascriptInterface. A name
		// with no matching method asserts nothing.
		for (String name : new String[] {"logFromAd", "openFromAd", "closeFromAd"}) {
			for (java.lang.reflect.Method m : JsBridge.class.getMethods()) {
				if (m.getName().equals(name)) {
					assertTrue(name, m.isAnnotationPresent(JavascriptInterface.class));
				}
			}
		}
		bridge.logFromAd("hello");
		bridge.openFromAd(server.url("/landing"));
		// Peeks rather than pops, so the started intent stays queued for the assertion below.
		runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(server.url("/landing"), shadowOf(activity).getNextStartedActivity().getDataString());
		bridge.closeFromAd();
		runUntil(() -> !dialog().isShowing() && callback.events.contains("completed"));
	}
}
