/*
 * Asks the ad server for one ad on the calling thread, so it is meant to run off the UI thread.
 * run builds a form from the view's fields and posts it, with the view's timeout. It then writes
 * the parsed reply to adView.pendingAd and posts adView.adUpdater to the view's handler. The UI
 * thread reads that field only through the posted updater, so the field is always set before the
 * post. Failures never touch pendingAd and go only to the callback, when there is one.
 */
package com.evsalin.sdk.lib.and;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Requests one ad for the view from the ad server. A reply with status 200 becomes the view's
 * pending ad, rendered on the UI thread; any other status, or a failed or unreadable request,
 * reaches the view's callback.
 */
@SuppressWarnings("deprecation")
class AdRequestTask implements Runnable {

	final EvsalinView adView;

	AdRequestTask(final EvsalinView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		String url = EvsalinConstants.URL_LIVE;
		// The callback is read once, so the same callback gets the result even if the view's
		// callback changes while the request runs.
		EvsalinViewCallback callback = adView.getViewCallback();
		try {
			List<NameValuePair> params = requestParameters();
			EvsalinUtil.logMessage(null, Log.DEBUG, EvsalinUtil.printRequestParameters(params));

			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			// Seconds become milliseconds, e.g. timeoutSeconds 10 gives 10000 ms, for both
			// connecting and each socket read; for HttpClient a value of 0 means no limit.
			HttpConnectionParams.setConnectionTimeout(httpParams, adView.timeoutSeconds * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, adView.timeoutSeconds * 1000);
			HttpPost post = new HttpPost(url);
			post.setHeader("User-Agent", EvsalinUtil.getUA());
			// The body may come back gzip-compressed because of this header, so it is read through
			// getUngzippedContent rather than straight from the entity.
			post.setHeader("Accept-Encoding", "gzip");
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			HttpResponse response = client.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			EvsalinUtil.logMessage(null, Log.DEBUG, EvsalinUtil.getAllHeadersAsString(response.getAllHeaders()));
			// No ad is built for any other status; the callback gets the status and the url posted
			// to.
			if (statusCode != 200) {
				if (callback != null) {
					callback.onAdmIllegalHttpStatusCode(adView, statusCode, url);
				}
				return;
			}
			InputStream content = EvsalinUtil.getUngzippedContent(response.getEntity());
			// EvsalinAd throws JSONException when the body is not a JSON object, and that lands in
			// the catch below. The field is assigned before the post so the updater finds it.
			adView.pendingAd = new EvsalinAd(adView, EvsalinUtil.convertStreamToString(content));
			adView.handler.post(adView.adUpdater);
		} catch (Exception e) {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Ad request failed: " + e);
			if (callback != null) {
				callback.onAdmException(adView, e);
			}
		}
	}

	private List<NameValuePair> requestParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("admaid", adView.appId));
		params.add(new BasicNameValuePair("adtype", "" + adView.adType));
		params.add(new BasicNameValuePair("gender", adView.gender));
		params.add(new BasicNameValuePair("age", adView.age));
		// Custom parameters go between the fixed ones in the map's iteration order; a custom name
		// that matches a fixed one is sent twice, since the list keeps duplicates.
		params.addAll(adView.customParams.values());
		params.add(new BasicNameValuePair("udid", adView.getUniqId()));
		params.add(new BasicNameValuePair("androidid", EvsalinUtil.getAndroidID(adView.context)));
		params.add(new BasicNameValuePair("gaid", EvsalinConstants.GOOGLE_ADVERTISING_ID));
		params.add(new BasicNameValuePair("gaidlimit", "" + EvsalinConstants.GOOGLE_ADVERTISING_LIMIT_AD_TRACKING));
		params.add(new BasicNameValuePair("mcc", adView.mobileCountryCode));
		params.add(new BasicNameValuePair("mnc", adView.mobileNetworkCode));
		params.add(new BasicNameValuePair("net", EvsalinView.getNetworkClass(adView.context)));
		params.add(new BasicNameValuePair("density", adView.density));
		params.add(new BasicNameValuePair("sw", "" + adView.screenSize.x));
		params.add(new BasicNameValuePair("sh", "" + adView.screenSize.y));
		params.add(new BasicNameValuePair("ua", adView.userAgent));
		params.add(new BasicNameValuePair("app", EvsalinUtil.getApplicationPackage(adView.context)));
		params.add(new BasicNameValuePair("failednetworks", adView.failedNetworks));
		params.add(new BasicNameValuePair("lastfailure", adView.lastFailureReason));
		params.add(new BasicNameValuePair("mraid", "" + adView.mraidEnabled));
		return params;
	}
}
