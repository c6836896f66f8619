/*
 * Background form post that reports a push registration id together with advertising, app and
 * device identifiers to the SDK server.
 */
package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts the registration id with app and device identifiers as a form to EvsalinConstants.URL_GCM.
 * This is blocking network I/O, so it must not run on the main thread.
 */
class GcmRegistrationSender implements Runnable {

	private final Context context;

	private final String androidId;

	private final String adId;

	private final String partnerId;

	private final String registrationId;

	/**
	 * The parameter order differs from the field order. Callers pass adId first and registrationId
	 * last.
	 */
	GcmRegistrationSender(final String adId, final Context context, final String androidId, final String partnerId, final String registrationId) {
		this.adId = adId;
		this.context = context;
		this.androidId = androidId;
		this.partnerId = partnerId;
		this.registrationId = registrationId;
	}

	@Override
	public void run() {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Form keys map as follows: "im" gets the androidId argument and "udaid" gets the id
			// that EvsalinUtil reads again from the context.
			nameValuePairs.add(new BasicNameValuePair("admaid", adId));
			nameValuePairs.add(new BasicNameValuePair("an", EvsalinUtil.getApplicationName(context)));
			nameValuePairs.add(new BasicNameValuePair("av", EvsalinUtil.getApplicationVersion(context)));
			nameValuePairs.add(new BasicNameValuePair("ap", EvsalinUtil.getApplicationPackage(context)));
			nameValuePairs.add(new BasicNameValuePair("udaid", EvsalinUtil.getAndroidID(context)));
			nameValuePairs.add(new BasicNameValuePair("mac", EvsalinUtil.getMacAddress(context)));
			nameValuePairs.add(new BasicNameValuePair("im", androidId));
			nameValuePairs.add(new BasicNameValuePair("is", partnerId));
			nameValuePairs.add(new BasicNameValuePair("regid", registrationId));
			// A malformed EvsalinConstants.URL_GCM throws here and is handled by the catch like
			// any network error.
			final URL url = new URL(EvsalinConstants.URL_GCM);

			HttpPost httpPost = new HttpPost(url.toURI());

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// The response is neither read nor checked. The call succeeds as long as the request
			// goes out.
			httpClient.execute(httpPost);
		} catch (Exception exception) {
			// Failures are only logged under the tag "sendGcm". Nothing is retried.
			Log.d("sendGcm", "Exception:" + exception.getMessage());
		} finally {
			// The client is created per run. Shutting down its connection manager on every path
			// releases its connections.
			httpClient.getConnectionManager().shutdown();
		}
	}

}
