/*
 * Robolectric tests for the crash handler and the helpers an app calls, each checked through its
 * visible effect. One test covers crash reports, both sent at once and stored when sending fails,
 * then sent on the next register. Others cover the package list, the connection check, hashing,
 * the user agent, the px-to-dp conversion and WebView cookie sharing for HttpURLConnection. The
 * default crash handler, the cookie handler and the http.agent property are global, so each is put
 * back after every test.
 */
package com.evsalin.sdk.lib.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

import com.evsalin.sdk.lib.exhandler.ExceptionHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Crash reports and the utilities an app calls. */
public class UtilitiesTest extends AdTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Taken when the test instance is created, so that it can be restored afterwards.
	 */
	private final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(systemHandler);
		CookieHandler.setDefault(null);
		System.clearProperty("http.agent");
	}

	private static void crash(Throwable throwable) throws Exception {
		// Throwing on a fresh thread sends the throwable to the default uncaught handler. Only
		// RuntimeExceptions fit the cast.
		Thread thread = new Thread(() -> {
			throw (RuntimeException) throwable;
		});
		thread.start();
		thread.join();
	}

	private String stored() {
		File[] files = app.getFilesDir().listFiles((dir, name) -> name.endsWith(".vstacktrace"));
		try {
			// Returns "" when there is no trace file or more than one, or when reading fails,
			// which includes a missing files directory.
			return files.length == 1 ? new String(Files.readAllBytes(files[0].toPath())) : "";
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void crashIsReportedOrStoredAndSentLater() throws Exception {
		List<Throwable> before = new CopyOnWriteArrayList<Throwable>();
		// Installed before register, so the count shows that the previous handler still receives
		// every crash.
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> before.add(throwable));
		ExceptionHandler.register(app);
		crash(new IllegalStateException("first"));
		runUntil(() -> server.hits("/crash.php").size() == 1);
		assertTrue(server.hits("/crash.php").get(0).get("vtrace").contains("first"));
		assertEquals(1, before.size());

		String reportUrl = ExceptionHandler.reportUrl;
		// Nothing listens on port 1, so sending fails and the trace is written to a file.
		ExceptionHandler.reportUrl = "http://127.0.0.1:1/crash.php";
		IllegalStateException second = new IllegalStateException("second");
		StringWriter trace = new StringWriter();
		second.printStackTrace(new PrintWriter(trace));
		crash(second);
		runUntil(() -> stored().endsWith(trace.toString()));

		ExceptionHandler.reportUrl = reportUrl;
		ExceptionHandler.register(app);
		// Registering again sends the stored trace and deletes the file.
		runUntil(() -> stored().isEmpty());
		Map<String, String> sent = server.hits("/crash.php").get(1);
		assertEquals(trace.toString(), sent.get("vtrace"));
		assertEquals(app.getPackageName(), sent.get("vpkg"));
		// The earlier handler saw both crashes.
		assertEquals(2, before.size());
	}

	@Test
	public void packagesConnectionAndHashes() throws Exception {
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.game";
		other.versionName = "2.1";
		other.versionCode = 21;
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		// The label comes from nonLocalizedLabel and is reported together with the version name
		// and code.
		other.applicationInfo.nonLocalizedLabel = "Other Game";
		shadowOf(app.getPackageManager()).installPackage(other);
		String found = "";
		for (Object entry : EvsalinUtil.getPackages(app)) {
			AppInfo info = (AppInfo) entry;
			if (info.packageName.equals(other.packageName)) {
				found = info.label + " " + info.versionName + " " + info.versionCode;
			}
		}
		assertEquals("Other Game 2.1 21", found);

		assertTrue(EvsalinUtil.isConnectionAvailable());
		// Pointing the live URL at port 1 makes the check fail.
		EvsalinConstants.URL_LIVE = "http://127.0.0.1:1/ad.php";
		assertFalse(EvsalinUtil.isConnectionAvailable());

		// The expected digests are lowercase hex of 32, 40 and 64 characters, matching 128-, 160-
		// and 256-bit outputs.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", EvsalinUtil.getHash("abc", HashAlgorithm.MD5));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", EvsalinUtil.getHash("abc", HashAlgorithm.SHA1));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", EvsalinUtil.getHash("abc", HashAlgorithm.SHA256));
	}

	@Test
	public void userAgentBeforeAnyIsSetAndPixelsToDp() {
		System.setProperty("http.agent", "Dalvik/2.1.0"); // as Android sets it
		EvsalinUtil.userAgent = null;
		// With no stored agent, or an empty one, getUA falls back to the http.agent property.
		assertEquals("Dalvik/2.1.0", EvsalinUtil.getUA());
		EvsalinUtil.userAgent = "";
		assertEquals("Dalvik/2.1.0", EvsalinUtil.getUA());
		EvsalinUtil.userAgent = null;
		// Building the agent from a context stores it, and getUA returns it from then on.
		assertTrue(EvsalinUtil.getUA(app).startsWith("Mozilla/5.0 (Linux; U; Android "));
		assertEquals(EvsalinUtil.userAgent, EvsalinUtil.getUA());

		DisplayMetrics metrics = new DisplayMetrics();
		metrics.density = 2;
		// Pixels are divided by density: 100 px at density 2 gives 50 dp.
		assertEquals(50, EvsalinUtil.pxToDp(100, metrics));
	}

	@Test
	public void cookieHandlerSharesWebViewCookies() throws Exception {
		List<String> sent = new CopyOnWriteArrayList<String>();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			// String.valueOf records "null" when a request carries no Cookie header.
			sent.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
			exchange.getResponseHeaders().add("Set-Cookie", "sid=42; Path=/");
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		http.start();
		try {
			// With this handler installed, cookies set on HttpURLConnection replies land in
			// WebView's CookieManager. The first request sends none, and the second sends sid=42.
			CookieHandler.setDefault(new WebViewCookieManager());
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/page";
			for (int i = 0; i < 2; i++) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				assertEquals(200, connection.getResponseCode());
				connection.disconnect();
			}
			assertEquals("sid=42", android.webkit.CookieManager.getInstance().getCookie(url));
			assertEquals(Arrays.asList("null", "sid=42"), sent);
		} finally {
			http.stop(0);
		}
	}
}
