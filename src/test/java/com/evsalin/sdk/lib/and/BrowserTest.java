/*
 * Checks the in-app browser activity. It loads the url of its starting intent and follows links in
 * its own WebView. Its back and forward buttons are set from the WebView history, and it reloads
 * and closes from the toolbar. Market links go to an installed store, while a tel: link is left to
 * the WebView.
 */
package com.evsalin.sdk.lib.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class BrowserTest extends AdTestBase {

	@Test
	public void browserLoadsItsUrlNavigatesAndCloses() throws Exception {
		// An ad view is registered first so that the close click at the end reports completed
		// through this test's callback.
		EvsalinActivity.setAdView(view("b", 2));
		String page1 = server.url("/page1");
		String page2 = server.url("/page2");
		EvsalinActivity browser = Robolectric.buildActivity(EvsalinActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(page1))).setup().get();
		WebView web = browser.webView;
		ShadowWebView engine = shadowOf(web);
		assertEquals(page1, engine.getLastLoadedUrl());
		// Each loaded page is pushed into the shadow history by hand, and the button states
		// checked below follow these entries.
		engine.pushEntryToHistory(page1);
		runUntil(() -> true);
		assertFalse(browser.backButton.isEnabled());
		assertFalse(browser.forwardButton.isEnabled());

		WebViewClient client = engine.getWebViewClient();
		// Returning true means the browser loads the link itself, in the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(web, page2));
		assertEquals(page2, engine.getLastLoadedUrl());
		engine.pushEntryToHistory(page2);
		runUntil(() -> true);
		assertTrue(browser.backButton.isEnabled());
		assertFalse(browser.forwardButton.isEnabled());

		browser.backButton.performClick();
		assertEquals(page1, web.getUrl());
		browser.forwardButton.performClick();
		assertEquals(page2, web.getUrl());
		// Toolbar buttons are found by position: index 2 reloads and index 3 closes.
		ViewGroup toolbar = browser.findViewById(EvsalinActivity.toolbarId);
		toolbar.getChildAt(2).performClick();
		assertEquals(1, engine.getReloadInvocations());

		toolbar.getChildAt(3).performClick();
		assertEquals("[completed]", callback.events.toString());
		assertTrue(browser.isFinishing());
	}

	@Test
	public void otherLinksGoToTheAppThatHandlesThemOrStayInThePage() throws Exception {
		EvsalinActivity browser = Robolectric.buildActivity(EvsalinActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/page1")))).setup().get();
		WebViewClient client = shadowOf(browser.webView).getWebViewClient();
		// With no handler for tel:, the client returns false to leave the link to the WebView, and
		// no activity is started.
		assertFalse(client.shouldOverrideUrlLoading(browser.webView, "tel:123"));
		assertNull(shadowOf(browser).getNextStartedActivity());

		installStore();
		assertTrue(client.shouldOverrideUrlLoading(browser.webView, "market://details?id=some.app"));
		assertEquals("market://details?id=some.app", shadowOf(browser).getNextStartedActivity().getDataString());
		// The page stays on page1 after the market link goes to the store.
		assertEquals(server.url("/page1"), shadowOf(browser.webView).getLastLoadedUrl());
	}
}
