package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The MediaPlayer of a video ad, which can also download the video into a local file.
 */
class AudioPlayer extends MediaPlayer {

	private static final String TAG = "AudioPlayer";

	/**
	 * Registers the listeners that are not null; screenOn keeps the screen on while playing.
	 */
	AudioPlayer(Context context, MediaPlayer.OnPreparedListener prepared,
			MediaPlayer.OnCompletionListener completion, MediaPlayer.OnErrorListener error,
			MediaPlayer.OnVideoSizeChangedListener sizeChanged, boolean screenOn) {
		super();
		if (prepared != null)
			setOnPreparedListener(prepared);
		if (completion != null)
			setOnCompletionListener(completion);
		if (error != null)
			setOnErrorListener(error);
		if (sizeChanged != null)
			setOnVideoSizeChangedListener(sizeChanged);
		setScreenOnWhilePlaying(screenOn);
	}

	/**
	 * Downloads url into file on a thread, then tells videoView on the UI thread whether the file
	 * can be played: setDownloadstatus(true, path) or setDownloadstatus(false, null).
	 */
	void loadFromUrl(final EvsalinVideoView videoView, final String url, final File file) {
		new Thread(new Runnable() {
			public void run() {
				final boolean cached = download(url, file);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						videoView.setDownloadstatus(cached, cached ? file.getAbsolutePath() : null);
					}
				});
			}
		}).start();
	}

	/**
	 * When cache is set, saves url into file on a thread, for the next time the ad is shown.
	 */
	void cacheFromUrl(final String url, final File file, boolean cache) {
		if (!cache)
			return;
		new Thread(new Runnable() {
			public void run() {
				download(url, file);
			}
		}).start();
	}

	/**
	 * Writes to a ".part" file renamed when complete, so file exists only once whole.
	 */
	private static boolean download(String url, File file) {
		File part = null;
		try {
			part = new File(file.getAbsolutePath() + ".part");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(part);
			try {
				byte[] data = new byte[8192];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
			} finally {
				output.close();
				input.close();
			}
			if (!part.renameTo(file))
				throw new IOException("cannot rename " + part);
			EvsalinUtil.logMessage(TAG, Log.DEBUG, "Video saved :: " + file.getAbsolutePath());
			return true;
		} catch (Exception e) {
			EvsalinUtil.logMessage(TAG, Log.DEBUG, "Video download failed :: " + url + " " + e);
			if (part != null)
				part.delete();
			return false;
		}
	}
}
