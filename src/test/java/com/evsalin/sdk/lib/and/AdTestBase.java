/*
 * Gives each Robolectric test a fresh server, an activity and a recording callback. Before each
 * test, the ads file in a temporary folder is reset to an empty object, the server is started on
 * it, and Host is prepared with the application and that server. After each test, every view made
 * through view() is destroyed and the server is stopped. Tests add ads with serve, make views with
 * view, drive asynchronous work with runUntil, and read the results from callback.events.
 */
package com.evsalin.sdk.lib.and;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.evsalin.sdk.start.EngineWebView;
import com.evsalin.sdk.start.Host;
import com.evsalin.stubs.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in server for each test and gives an activity, a callback and a looper driver. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected StubServer server;
	protected Activity activity;
	protected final Callback callback = new Callback();
	private final JSONObject ads = new JSONObject();
	private File adsFile;
	/**
	 * Only views made by view() are listed here, so a test that builds an EvsalinView itself must
	 * destroy it.
	 */
	private final List<EvsalinView> views = new ArrayList<EvsalinView>();

	@Before
	public void startServer() throws Exception {
		adsFile = folder.newFile("ads.json");
		Files.write(adsFile.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
		server = StubServer.start(0, adsFile);
		Host.prepare(RuntimeEnvironment.getApplication(), server);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		for (EvsalinView view : views) {
			view.destroy();
		}
		server.stop();
	}

	/** Lists one more ad for the zone and type in the server's data file. */
	protected void serve(String zone, int adType, String adJson) throws Exception {
		// Ads build up in one JSON tree keyed by zone and then by the type as a string, and the
		// whole tree is rewritten on each call. For example, serve("z1", 1, A) followed by
		// serve("z1", 1, B) leaves {"z1":{"1":[A,B]}}.
		if (!ads.has(zone)) {
			ads.put(zone, new JSONObject());
		}
		JSONObject types = ads.getJSONObject(zone);
		if (!types.has("" + adType)) {
			types.put("" + adType, new JSONArray());
		}
		types.getJSONArray("" + adType).put(new JSONObject(adJson));
		Files.write(adsFile.toPath(), ads.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A view as an app makes it, in the activity's content. */
	protected EvsalinView view(String zone, int adType) {
		// The view is put into the activity's content so it sits in a window and gets laid out
		// like an app's view.
		EvsalinView view = new EvsalinView(activity, zone, adType, callback);
		views.add(view);
		activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	/** Installs an app store that handles market: urls. */
	protected void installStore() {
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "store.Main";
		// The resolve info is registered for the ACTION_VIEW intent of this market url, so that
		// url resolves to the store activity.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=some.app")), store);
	}

	/** Runs the WebView engine and the main looper until cond holds; fails after 10 s. */
	protected void runUntil(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each pass drives the WebView engine, runs the tasks queued on the main looper, and
			// then tests the condition, so runUntil(() -> true) makes exactly one pass.
			EngineWebView.finishPages();
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, which ends the loop; the message lists the events seen so far to
				// show where the flow stopped.
				fail("timed out; callback events: " + callback.events);
			}
			// The short sleep gives the server and background threads time between passes.
			Thread.sleep(10);
		}
	}

	/** Records each callback as a word. */
	public static class Callback implements EvsalinViewCallback {
		/**
		 * A copy-on-write list lets callbacks add events from another thread while the test reads
		 * or prints the list.
		 */
		public final List<String> events = new CopyOnWriteArrayList<String>();

		public void onAdmAdLoaded(EvsalinView view, boolean isStatic) {
			events.add("loaded");
		}

		public void onAdmAdReady(EvsalinView view) {
			events.add("ready");
		}

		public void onAdmErrorNoNetwork(EvsalinView view) {
			events.add("nonetwork");
		}

		public void onAdmException(EvsalinView view, Exception exception) {
			events.add("exception");
		}

		public void onAdmIllegalHttpStatusCode(EvsalinView view, int statusCode, String url) {
			events.add("status:" + statusCode);
		}

		public void onAdmAdClicked(EvsalinView view) {
			events.add("clicked");
		}

		public void onAdmCompleted(EvsalinView view) {
			events.add("completed");
		}

		public void onAdmNoAd(EvsalinView view) {
			events.add("noad");
		}
	}
}
