/*
 * Stand-in for the ad service's servers, on 127.0.0.1: a plain ad server that answers each ad
 * request with the ad its data file lists for the request's zone and ad type, the wallet
 * replacement (WalletServer, on /wallet.php), and endpoints that record what is sent to them (trackers, device
 * reports, crash reports). Not part of the SDK.
 */
package com.evsalin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	/** The path of the ad endpoint. */
	public static final String AD_PATH = "/ad.php";

	private final HttpServer server;
	private final File adsFile;
	private final Map<String, List<Map<String, String>>> hits = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** The status the ad endpoint answers with. */
	public volatile int status = 200;

	/** How long the ad endpoint waits before it answers. */
	public volatile long delayMs = 0;

	private StubServer(int port, File adsFile) throws IOException {
		this.adsFile = adsFile;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.createContext("/wallet.php", new WalletServer());
		server.start();
	}

	/** Starts the server on port (0: any free port) with the ads data file. */
	public static StubServer start(int port, File adsFile) throws IOException {
		return new StubServer(port, adsFile);
	}

	public void stop() {
		server.stop(0);
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** The parameters of every request received on path, oldest first. */
	public synchronized List<Map<String, String>> hits(String path) {
		List<Map<String, String>> list = hits.get(path);
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	/** Serves bytes on path. */
	public synchronized void file(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
		byte[] file;
		synchronized (this) {
			if (!hits.containsKey(path)) {
				hits.put(path, new ArrayList<Map<String, String>>());
			}
			hits.get(path).add(params);
			file = files.get(path);
		}
		if (path.equals(AD_PATH)) {
			sleep(delayMs);
			try {
				answer(exchange, status, status == 200 ? ad(params).toString().replace("$SERVER", url("")) : "error");
			} catch (JSONException e) {
				throw new IOException(e);
			}
		} else if (file != null) {
			answer(exchange, 200, file);
		} else {
			answer(exchange, 200, "ok");
		}
	}

	/**
	 * The first ad listed for the zone and type whose render type has not failed for the caller.
	 * "$SERVER" in the data file stands for this server's own url.
	 */
	private JSONObject ad(Map<String, String> params) throws IOException, JSONException {
		JSONObject ads = new JSONObject(new String(Files.readAllBytes(adsFile.toPath()), StandardCharsets.UTF_8));
		JSONObject zone = ads.optJSONObject(String.valueOf(params.get("admaid")));
		JSONArray list = zone == null ? null : zone.optJSONArray(String.valueOf(params.get("adtype")));
		List<String> failed = Arrays.asList(String.valueOf(params.get("failednetworks")).split("_"));
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject ad = list.getJSONObject(i);
			if (!failed.contains(ad.optString("rendertype"))) {
				return ad;
			}
		}
		return new JSONObject().put("rendertype", "na");
	}

	static Map<String, String> parse(String query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	static void answer(HttpExchange exchange, int status, String text) throws IOException {
		answer(exchange, status, text.getBytes(StandardCharsets.UTF_8));
	}

	static void answer(HttpExchange exchange, int status, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
