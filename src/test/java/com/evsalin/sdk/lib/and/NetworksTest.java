/*
 * Robolectric tests for the render types beyond plain images, from fetch to teardown. Rich media
 * is covered through EvsalinMraidView and its script bridge. Native ads are checked through their
 * parsed fields. The Google banners and interstitials go through their adapters. A queue of
 * failing networks is skipped across requests, and lifecycle events are forwarded to the renderer.
 * Each test serves a reply, fetches through the helper until a "ready" event appears, and then
 * inspects the view's children, the callback events and the stub server's hits.
 */
package com.evsalin.sdk.lib.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.evsalin.sdk.lib.and.richmedia.EvsalinMraidView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class NetworksTest extends AdTestBase {

	private EvsalinView fetch(String zone, int adType) throws Exception {
		EvsalinView view = view(zone, adType);
		view.startfetch();
		// Matches any "ready" event, so tests that fetch more than once clear the event list
		// before each fetch.
		runUntil(() -> callback.events.contains("ready"));
		return view;
	}

	/** Calls the bridge as the creative's script does. */
	private static void callBridge(EvsalinMraidView mraid, String method, Object... args) throws Exception {
		// Invokes every public bridge method with the given name. A method with a different number
		// of parameters would make invoke throw.
		Object bridge = shadowOf(mraid).getJavascriptInterface(EvsalinMraidView.BRIDGE_NAME);
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(bridge, args);
			}
		}
	}

	@Test
	public void richMediaShowsTheCreativeWhichOpensUrlsAndClosesTheAd() throws Exception {
		// The creative is a markup string with one click tracker, which the test expects on the
		// stub server's /track/click.
		serve("rm", 2, "{'rendertype':'richmedia','adtype':2,'markup':'<p>rich</p>','clicktrackers':['$SERVER/track/click']}");
		EvsalinView view = fetch("rm", 2);
		EvsalinMraidView mraid = (EvsalinMraidView) view.getChildAt(0);
		// The markup reaches the WebView unchanged.
		assertEquals("<p>rich</p>", shadowOf(mraid).getLastLoadDataWithBaseURL().data);
		assertEquals(View.VISIBLE, view.getVisibility());
		// While the interstitial is on screen, fetching stays off.
		assertFalse(view.getFetchingAdsEnabled());

		// Opening a URL from the creative tracks one click and starts the in-app browser on that
		// URL.
		callBridge(mraid, "openFromAd", server.url("/landing.html"));
		runUntil(() -> server.hits("/track/click").size() == 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(server.url("/landing.html"), opened.getDataString());
		assertEquals(EvsalinActivity.class.getName(), opened.getComponent().getClassName());

		callBridge(mraid, "closeFromAd");
		runUntil(() -> callback.events.contains("completed"));
		// The full order: loading, ready, the click from openFromAd, and the close.
		assertEquals("[loaded, ready, clicked, completed]", callback.events.toString());
		assertEquals(View.GONE, view.getVisibility());
	}

	@Test
	public void nativeAdHoldsTheReplysFieldsAndConvertToNativeReadsStrings() throws Exception {
		String data = "{'Title':'T','campaign_icon':'i.png','campaign_image':'m.png','campaign_shortDesc':'s',"
				+ "'campaign_fullDesc':'f','campaign_availString':'4.5','campaign_buttonTitle':'Get',"
				+ "'clicktrack':'c','render_notify':'r'}";
		// The native fields travel as a JSON string inside the reply, so JSONObject is used to
		// escape them.
		serve("nat", 3, new JSONObject().put("rendertype", "native").put("nativedata", data).toString());
		EvsalinView view = fetch("nat", 3);
		assertFields(view.getNativeAd());
		EvsalinNativeAd converted = new EvsalinNativeAd();
		assertTrue(converted.convertToNative(data));
		assertFields(converted);
		// Empty, null and malformed input each make convertToNative return false.
		assertFalse(new EvsalinNativeAd().convertToNative(""));
		assertFalse(new EvsalinNativeAd().convertToNative(null));
		assertFalse(new EvsalinNativeAd().convertToNative("{broken"));

		// Unreadable native data is reported, and the ad is still ready.
		serve("bad", 3, "{'rendertype':'native','nativedata':'{broken'}");
		callback.events.clear();
		assertEquals("", fetch("bad", 3).getNativeAd().mNative_Title);
		// Unreadable native data adds an "exception" event but still ends in "ready", with the
		// title left as an empty string.
		assertEquals("[loaded, exception, ready]", callback.events.toString());
	}

	private static void assertFields(EvsalinNativeAd n) {
		// Joining all nine fields with spaces checks their values and order in a single assertion.
		assertEquals("T i.png m.png s f 4.5 Get c r", String.join(" ", n.mNative_Title, n.mNative_icon, n.mNative_image,
				n.mNative_shortDesc, n.mNative_fullDesc, n.mNative_rating, n.mNative_buttonTitle, n.mNative_click_Url,
				n.mNative_render_Url));
	}

	@Test
	public void networkBannersAreAddedAndTheirOpenAndLeaveEventsAreTracked() throws Exception {
		for (String net : new String[] {"admob", "googleadex", "googledfp"}) {
			// Each network gets its own tracker paths, so hits from one pass never count toward
			// the next.
			serve(net, 1, "{'rendertype':'" + net + "','adtype':1,'width':320,'height':50,'adapterkeys':['unit-1'],"
					+ "'impressiontrackers':['$SERVER/track/imp/" + net + "'],'clicktrackers':['$SERVER/track/click/" + net + "']}");
			callback.events.clear();
			EvsalinView view = fetch(net, 1);
			View banner = view.getChildAt(0);
			assertTrue(net, banner instanceof BaseAdView);
			assertEquals(View.VISIBLE, view.getVisibility());
			// Showing the banner tracks one impression.
			runUntil(() -> server.hits("/track/imp/" + net).size() == 1);

			banner.performClick();
			// A click brings the impression path to 2 hits and the click path to 1.
			runUntil(() -> server.hits("/track/imp/" + net).size() == 2 && server.hits("/track/click/" + net).size() == 1);
			// The view is destroyed before the next network is tried in the same test.
			view.destroy();
		}
	}

	@Test
	public void networkInterstitialIsShownByTheAdapterAndClosingItClosesTheView() throws Exception {
		for (String net : new String[] {"admob", "googleadex", "googledfp"}) {
			serve(net, 2, "{'rendertype':'" + net + "','adtype':2,'adapterkeys':['unit-2']}");
			callback.events.clear();
			EvsalinView view = fetch(net, 2);
			assertTrue(view.bIsThirdPartyInterstitial);
			view.showInterstitial();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(net, dialog.isShowing());

			ArrayList<View> close = new ArrayList<View>();
			// The adapter's close control is found by its visible text "Close" in the dialog's
			// decor view.
			dialog.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
			close.get(0).performClick();
			runUntil(() -> callback.events.contains("completed"));
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void failedNetworksAreSkippedByTheNextRequest() throws Exception {
		// No unit id: the network cannot serve it. No adapter class for "othernet".
		serve("fo", 1, "{'rendertype':'admob','adtype':1,'width':320,'height':50}");
		serve("fo", 1, "{'rendertype':'othernet','adtype':1}");
		serve("fo", 1, "{'rendertype':'googledfp','adtype':1,'width':320,'height':50,'adapterkeys':['unit-3']}");
		EvsalinView view = fetch("fo", 1);
		assertTrue(view.getChildAt(0) instanceof PublisherAdView);
		// Each failed network is appended to the list as "_" plus its name.
		assertEquals("_admob_othernet", view.failedNetworks);
		assertEquals("othernet_x_0", view.lastFailureReason);
		List<Map<String, String>> requests = server.hits("/ad.php");
		assertEquals(3, requests.size());
		// Each request sends the failures collected so far: request 2 sends "_admob" and request 3
		// sends "_admob_othernet".
		assertEquals("_admob", requests.get(1).get("failednetworks"));
		assertEquals("_admob_othernet", requests.get(2).get("failednetworks"));
	}

	@Test
	public void lifecycleEventsReachTheRendererAndDestroyCleansItUp() throws Exception {
		serve("lc", 1, "{'rendertype':'richmedia','adtype':1,'width':320,'height':50,'bannerurl':'$SERVER/b.png'}");
		EvsalinView view = fetch("lc", 1);
		EvsalinMraidView mraid = (EvsalinMraidView) view.getChildAt(0);
		ShadowWebView web = shadowOf(mraid);
		// Rich media without markup loads an img tag that points at the banner URL.
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<img src=\"" + server.url("/b.png") + "\""));

		// The events and their names are matched by index. Each event must load a URL that
		// contains the quoted name with an "evsalin" prefix.
		Runnable[] events = {view::onAdmEventPause, view::onAdmEventResume, view::onAdmEventStart,
				view::onAdmEventStop, view::onAdmEventBackPressed};
		String[] names = {"pause", "resume", "start", "stop", "backpressed"};
		for (int i = 0; i < events.length; i++) {
			events[i].run();
			assertTrue(names[i], web.getLastLoadedUrl().contains("'evsalin" + names[i] + "'"));
		}
		// Pause and resume also reach the WebView's own onPause and onResume.
		assertTrue(web.wasOnPauseCalled() && web.wasOnResumeCalled());

		view.destroy();
		// Destroy releases the WebView, removes every child and hides the view.
		assertTrue(web.wasDestroyCalled());
		assertEquals(0, view.getChildCount());
		assertEquals(View.GONE, view.getVisibility());
	}
}
