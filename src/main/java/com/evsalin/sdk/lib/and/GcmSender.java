/*
 * Sends one registration to EvsalinConstants.URL_GCM as a URL-encoded POST form each time it runs.
 * The form holds the zone id from adStart, the app name, version and package, the Android ID and
 * the MAC address from EvsalinUtil, and the IMEI, IMSI and registration id given to the
 * constructor. The response is not read, and any failure is only logged.
 */
package com.evsalin.sdk.lib.and;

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
 * The Class GcmSender.
 */
class GcmSender implements Runnable {
	
	/** The ad start. */
	final EvsalinAdStart	adStart;
	
	/** The imei. */
	private final String imei ;
	
	/** The imsi. */
	private final String imsi;
	
	/** The registration id. */
	private final String registrationId;
	
	/**
	 * Instantiates a new gcm sender.
	 *
	 * @param start the start
	 * @param imei the imei
	 * @param imsi the imsi
	 * @param regId the reg id
	 */
	GcmSender(final EvsalinAdStart start,final String imei,final String imsi,final String regId) {
		adStart = start;
		this.imei = imei;
		this.imsi = imsi ;
		registrationId = regId ;
	}

	/*
	 * 
	 * ( non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		// A new client for each run; its connection manager is shut down in finally, even when
		// building or sending the request throws.
		HttpClient httpClient = new DefaultHttpClient();
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("admaid", adStart.defaultZoneId));
			nameValuePairs.add(new BasicNameValuePair("an", EvsalinUtil.getApplicationName(adStart.getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("av"
					, EvsalinUtil.getApplicationVersion(adStart.getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("ap"
					, EvsalinUtil.getApplicationPackage(adStart.getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("udaid"
					, EvsalinUtil.getAndroidID(adStart.getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("mac"
					, EvsalinUtil.getMacAddress(adStart.getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("im", imei));
			nameValuePairs.add(new BasicNameValuePair("is", imsi));
			nameValuePairs.add(new BasicNameValuePair("regid", registrationId));

			// Going through URL and toURI makes a malformed constant throw here, and the catch
			// below logs it.
			final URL url = new URL (EvsalinConstants.URL_GCM);
			HttpPost httpPost = new HttpPost(url.toURI());
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httpClient.execute(httpPost);

		} catch (Exception e) {

			// getMessage may be null, which is logged as the text null.
			Log.d("sendGcm", "Exception:" + e.getMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

	}
}
