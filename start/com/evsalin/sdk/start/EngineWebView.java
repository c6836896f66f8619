package com.evsalin.sdk.start;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the WebView engine's part under Robolectric, whose WebView loads nothing: each page that
 * the code loads is reported finished, once, to the WebViewClient that the code set.
 */
@Implements(WebView.class)
public class EngineWebView extends ShadowWebView {

	private static final List<Object[]> pending = new ArrayList<Object[]>();

	@RealObject
	WebView real;

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		if (!url.startsWith("javascript:")) {
			loaded(url);
		}
	}

	@Implementation
	@Override
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		loaded(baseUrl == null ? "about:blank" : baseUrl);
	}

	@Implementation
	@Override
	protected void loadData(String data, String mimeType, String encoding) {
		super.loadData(data, mimeType, encoding);
		loaded("about:blank");
	}

	private void loaded(String url) {
		synchronized (pending) {
			pending.add(new Object[] {real, url});
		}
	}

	@Resetter
	public static void reset() {
		synchronized (pending) {
			pending.clear();
		}
		ShadowWebView.reset();
	}

	/** Reports every page loaded so far as finished; returns how many. Call on the main thread. */
	public static int finishPages() {
		List<Object[]> pages;
		synchronized (pending) {
			pages = new ArrayList<Object[]>(pending);
			pending.clear();
		}
		for (Object[] page : pages) {
			WebView view = (WebView) page[0];
			WebViewClient client = ((EngineWebView) org.robolectric.shadow.api.Shadow.extract(view)).getWebViewClient();
			if (client != null) {
				client.onPageFinished(view, (String) page[1]);
			}
		}
		return pages.size();
	}
}
