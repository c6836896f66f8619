/*
 * Runs whole fetches against the test server. Image, markup and text ads are requested, rendered
 * and tracked, and the refresh rate and stop flag drive further requests. No ad, an HTTP error
 * status, a bad response and a failed connection each reach the callback, and a missing network
 * sends nothing. Targeting, identity and failure history show up as request parameters. A partner
 * id redirects the request url, and a loading view shows until an ad is current.
 */
package com.evsalin.sdk.lib.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FetchTest extends AdTestBase {

	/**
	 * The banner JSON is left open so each test appends its own fields and the closing brace.
	 */
	private static final String BANNER = "{'rendertype':'image','adtype':1,'width':320,'height':50,"
			+ "'bannerurl':'$SERVER/b.png','impressiontrackers':['$SERVER/track/imp']";

	@Test
	public void bannerIsRenderedAtItsSizeShownAndTracked() throws Exception {
		// The tracking url holds an ampersand so the test can check it comes out escaped as &amp;
		// in the generated markup.
		serve("z1", 1, BANNER + ",'trackingurls':['$SERVER/track/px?a=1&b=2']}");
		EvsalinView view = view("z1", 1);
		view.startfetch();
		runUntil(() -> server.hits("/track/imp").size() == 1);
		EvsalinAdWebView web = (EvsalinAdWebView) view.getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(
				"<img src=\"" + server.url("/track/px?a=1&amp;b=2") + "\" width='1px' height='1px'/>"));
		// The 320 in the ad is a dp width, so the web view's layout width is that value converted
		// to pixels.
		assertEquals(EvsalinUtil.dpToPx(320), web.getLayoutParams().width);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals("[loaded, ready]", callback.events.toString());
	}

	@Test
	public void refreshTimerTakesTheServersRateAndStopFlagEndsFetching() throws Exception {
		serve("z1", 1, BANNER + ",'refreshrate':1}");
		view("z1", 1).startfetch();
		// At least three requests for one view show that the refresh timer starts again after each
		// ad.
		runUntil(() -> server.hits("/ad.php").size() >= 3);

		serve("z2", 1, BANNER + ",'refreshrate':1,'stop':true}");
		EvsalinView stopping = view("z2", 1);
		stopping.startfetch();
		runUntil(() -> stopping.currentAd != null);
		// The sleep and the one pass after it give a rate-1 refresh time to fire; with stop set,
		// fetching is off and z2 must still be asked for only once.
		Thread.sleep(1500);
		runUntil(() -> true);
		assertFalse(stopping.getFetchingAdsEnabled());
		assertEquals(1, server.hits("/ad.php").stream().filter(p -> "z2".equals(p.get("admaid"))).count());
	}

	@Test
	public void markupIsLoadedAsGiven() throws Exception {
		serve("z1", 2, "{'rendertype':'markup','markup':'<p>hello</p>'}");
		EvsalinView view = view("z1", 2);
		view.startfetch();
		runUntil(() -> callback.events.contains("ready"));
		// The markup reaches the web view as given, with nothing wrapped around it.
		assertEquals("<p>hello</p>", shadowOf((EvsalinAdWebView) view.currentAd.adRenderer).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void textBannerShowsTextAndLabelAndOneTapIsOneClick() throws Exception {
		serve("z1", 0, "{'rendertype':'text','adtext':'Buy now'}");
		// Not in a window: TextAdLayout's centring listener lays the text out again on every pass.
		EvsalinView view = new EvsalinView(activity, "z1", 0, callback);
		view.startfetch();
		runUntil(() -> view.getChildAt(0) instanceof TextAdLayout);
		TextAdLayout layout = (TextAdLayout) view.getChildAt(0);
		assertEquals("Buy now", ((TextView) layout.getChildAt(0)).getText().toString());
		// The label is the view's second child, next to the text layout at index 0.
		assertEquals("ad by Evsalin", ((TextView) view.getChildAt(1)).getText().toString());

		// One tap is one click.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
		}
		assertEquals(1, callback.events.stream().filter("clicked"::equals).count());
		// This view was not made through view(), so teardown would not destroy it.
		view.destroy();
	}

	@Test
	public void viewFromALayoutInflatesAndShowsAnAd() throws Exception {
		serve("z1", 1, BANNER + "}");
		// The attribute set is empty, so the zone, type and callback are supplied through the
		// setters before startfetch.
		EvsalinView view = (EvsalinView) LayoutInflater.from(activity).createView(EvsalinView.class.getName(), null,
				Robolectric.buildAttributeSet().build());
		view.setAppID("z1");
		view.setAdType(1);
		view.setEvsalinViewCallbackListener(callback);
		view.startfetch();
		runUntil(() -> callback.events.contains("ready"));
		view.destroy();
	}

	@Test
	public void noAdNotifiesAndClosesTheView() throws Exception {
		// No ad is served for the zone "empty", so the view reports noad, then completed, and ends
		// up GONE.
		EvsalinView view = view("empty", 2);
		view.startfetch();
		runUntil(() -> callback.events.contains("completed"));
		assertEquals("[noad, completed]", callback.events.toString());
		assertEquals(View.GONE, view.getVisibility());
	}

	@Test
	public void errorsReachTheCallback() throws Exception {
		server.status = 503;
		view("z1", 2).startfetch();
		runUntil(() -> callback.events.contains("status:503"));

		server.status = 200;
		serve("bad", 2, "{'rendertype':'image'}");
		// URL_LIVE is a static field, so this change also holds for the later fetches in this
		// test.
		EvsalinConstants.URL_LIVE = server.url("/not-json");
		view("bad", 2).startfetch();
		runUntil(() -> callback.events.contains("exception"));

		// The events are cleared so the exception from the previous step cannot satisfy the next
		// wait.
		callback.events.clear();
		// A connection to port 1 on the loopback address is expected to fail, and that failure
		// must also reach onAdmException.
		EvsalinConstants.URL_LIVE = "http://127.0.0.1:1/ad.php";
		view("z1", 2).startfetch();
		runUntil(() -> callback.events.contains("exception"));
	}

	@Test
	public void noNetworkSendsNothing() throws Exception {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		view("z1", 2).startfetch();
		runUntil(() -> true);
		assertEquals("[nonetwork]", callback.events.toString());
		assertTrue(server.hits("/ad.php").isEmpty());
	}

	@Test
	public void targetingAndIdentityReachTheServer() throws Exception {
		// Two ads are listed for the same zone and type, and the first has a render type the view
		// does not use. A second request follows, naming that type in failednetworks and
		// lastfailure.
		serve("z1", 1, "{'rendertype':'nosuchnetwork','adtype':1}");
		serve("z1", 1, BANNER + "}");
		EvsalinView view = view("z1", 1);
		view.setGender("F");
		view.setAge("30");
		// The key is trimmed and prefixed, so " color " arrives as admc_color.
		view.addCustomParameter(" color ", "red");
		// The fetch starts only once the advertising id is known, so the request carries gaid.
		runUntil(() -> EvsalinConstants.GOOGLE_ADVERTISING_ID.length() > 0);
		view.startfetch();
		runUntil(() -> server.hits("/ad.php").size() == 2);
		Map<String, String> first = server.hits("/ad.php").get(0);
		assertEquals("F", first.get("gender"));
		assertEquals("30", first.get("age"));
		assertEquals("red", first.get("admc_color"));
		assertEquals("im_490154203237518", first.get("udid"));
		assertEquals(EvsalinConstants.GOOGLE_ADVERTISING_ID, first.get("gaid"));
		assertTrue(first.get("ua").length() > 0);
		Map<String, String> second = server.hits("/ad.php").get(1);
		assertEquals("_nosuchnetwork", second.get("failednetworks"));
		assertEquals("nosuchnetwork_x_0", second.get("lastfailure"));

		// A device without a phone id is named by its advertising id.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		view("z1", 1).startfetch();
		runUntil(() -> server.hits("/ad.php").size() >= 3);
		assertEquals("gad_" + EvsalinConstants.GOOGLE_ADVERTISING_ID, server.hits("/ad.php").get(2).get("udid"));
	}

	@Test
	public void partnerIdPointsTheNextRequestAtItsUrl() throws Exception {
		String url = server.url("/partner.php");
		// The partner id is the encrypted url. The request url becomes that url, and the push url
		// inserts GCM before .php, so /partner.php gives /partnerGCM.php.
		EvsalinView.vSetParID(EvsalinUtil.encrypt(url));
		assertEquals(url, EvsalinConstants.URL_LIVE);
		assertEquals(server.url("/partnerGCM.php"), EvsalinConstants.URL_GCM);
		// A leading word before the url is dropped, while an ftp url leaves the previous url in
		// place.
		EvsalinView.vSetParID(EvsalinUtil.encrypt("evsalin" + server.url("/prefixed.php")));
		assertEquals(server.url("/prefixed.php"), EvsalinConstants.URL_LIVE);
		EvsalinView.vSetParID(EvsalinUtil.encrypt("ftp://elsewhere"));
		assertEquals(server.url("/prefixed.php"), EvsalinConstants.URL_LIVE);
		view("z1", 2).startfetch();
		runUntil(() -> server.hits("/prefixed.php").size() == 1);
	}

	@Test
	public void loadingPlaceholderShowsUntilAnAdIsCurrent() throws Exception {
		// A 300 ms server delay keeps the loading placeholder up long enough to be seen.
		server.delayMs = 300;
		serve("z1", 1, BANNER + "}");
		EvsalinView view = view("z1", 1);
		view.startfetch();
		runUntil(() -> view.getChildCount() == 1);
		assertTrue(view.getChildAt(0) instanceof LoadingWebView);
		runUntil(() -> view.getChildAt(0) instanceof EvsalinAdWebView);
		// Once an ad is current, adding a loading placeholder does not replace the ad view at
		// index 0.
		view.vAddView(new LoadingWebView(activity, null, null, view));
		assertTrue(view.getChildAt(0) instanceof EvsalinAdWebView);
	}
}
