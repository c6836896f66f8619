package com.evsalin.sdk.lib.and.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

/**
 * The images of the interstitial close button and of the browser toolbar. Each is a PNG file
 * shipped in the jar beside this class.
 */
public enum ButtonDrawable {
	INTERSTITIAL_CLOSE_BUTTON_NORMAL("close_normal.png"),
	INTERSTITIAL_CLOSE_BUTTON_PRESSED("close_pressed.png"),
	BACKGROUND("toolbar_background.png"),
	LEFT_ARROW("back.png"),
	RIGHT_ARROW("forward.png"),
	REFRESH("reload.png"),
	CLOSE("close.png");

	private final String fileName;

	ButtonDrawable(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Makes a new drawable of this image for the context's screen; the files are drawn for hdpi.
	 * Returns null when the file cannot be read.
	 */
	public Drawable createDrawable(Context context) {
		InputStream in = ButtonDrawable.class.getResourceAsStream(fileName);
		if (in == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = DisplayMetrics.DENSITY_HIGH;
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
