/*
 * Downloads a video ad to a local file on the calling thread. On success it points the current ad
 * at the file and signals ready. On any failure it signals no ad.
 */
package com.evsalin.sdk.lib.and;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class VideoDownloadTask implements Runnable {

	final EvsalinView adView;

	private final File file;

	private final String url;

	VideoDownloadTask(final EvsalinView adView, final File file, final String url) {
		this.adView = adView;
		this.file = file;
		this.url = url;
	}

	@Override
	public void run() {

		try {

			EvsalinUtil.logMessage(null, Log.DEBUG, "Exampleads downloading video ad :: " + file.getAbsolutePath());

			URL url = new URL(this.url);

			URLConnection connection = url.openConnection();
			connection.connect();

			// download the file
			InputStream input = new BufferedInputStream(url.openStream(), 8192);
			// An existing file at this path is overwritten.
			OutputStream output = new FileOutputStream(file);

			// Copies in 1 KB chunks through an 8 KB buffered stream until read returns -1.
			byte data[] = new byte[1024];
			int count;

			try {
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}

				output.flush();
			} finally {
				// Both streams are closed even if a read or write fails. The exception then
				// reaches the outer catch.
				output.close();
				input.close();
			}
			EvsalinUtil.logMessage(null, Log.DEBUG, "Exampleads downloaded video ad :: " + file.getAbsolutePath());

			// The ad's banner URL is replaced with the local path before listeners hear that the
			// ad is ready.
			adView.currentAd.setVideoBannerUrl(file.getAbsolutePath());

			adView.notifyListenerAdReady();
		} catch (Exception e) {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Exampleads downloading video ad failed ");
			e.printStackTrace();
			// Any error, from URL parsing to file writing, ends as a no-ad notification.
			adView.notifyListenerNoAd();
		}

	}

}
