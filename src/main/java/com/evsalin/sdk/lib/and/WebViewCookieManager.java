/*
 * A java.net.CookieManager whose put and get use the process-wide android.webkit.CookieManager
 * instead of a store of its own, so cookies received through it and cookies held by WebViews share
 * the same jar. put copies each Set-Cookie and Set-Cookie2 value for the URI; get returns the
 * WebView cookie string under one Cookie key.
 */
package com.evsalin.sdk.lib.and;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebViewCookieManager extends CookieManager {

	private android.webkit.CookieManager webCookieManager;

	public WebViewCookieManager() {
		this(null, null);
	}

	WebViewCookieManager(CookieStore store, CookiePolicy cookiePolicy) {
		// The store argument is dropped; given null, the parent builds its own in-memory store,
		// which put and get here do not use.
		super(null, cookiePolicy);
		this.webCookieManager = android.webkit.CookieManager.getInstance();
	}

	/*
	 * Copies Set-Cookie and Set-Cookie2 headers into the WebView cookie manager.
	 */
	public void put(final URI uri, Map<String,List<String>> responseHeaders) {
		// A null uri or header map is silently ignored, unlike get, which throws.
		if ((uri != null) && (responseHeaders != null)) {

			final String url = uri.toString();
			Set<String> keys = responseHeaders.keySet();
			List<String> values = null;
			for (String key : keys) {
				// Header names match case-insensitively, and a null key, which HttpURLConnection
				// uses for the status line, is skipped.
				if (key != null) {
					if (key.equalsIgnoreCase("Set-Cookie2") || key.equalsIgnoreCase("Set-Cookie") ) {
						values = responseHeaders.get(key);
						for (String value : values) {
							webCookieManager.setCookie(url, value);
						}
					}
				}
			}
		}

	}

	public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
		if ((uri == null) || (requestHeaders == null)) {
			throw new IllegalArgumentException("Argument is null");
		}

		// Return a copy of the cookies for the passed-in URI

		final String url = uri.toString();
		final Map<String, List<String>> cookieMap = new HashMap<String, List<String>>();
		final String cookie = webCookieManager.getCookie(url);
		// With no cookies for the URL, getCookie returns null and an empty map is returned.
		if (cookie != null) {
			cookieMap.put("Cookie", Arrays.asList(cookie));
		}

		return cookieMap;
	}

	public CookieStore webCookieStore() {
		throw new UnsupportedOperationException();
	}
	
}
