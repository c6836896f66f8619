package com.evsalin.sdk.lib.and.utils;

import android.os.Build;

/**
 * The Android version the device runs, compared against API levels.
 */
public final class AndroidVersion {

	/** API level of Android 3.0. */
	public static final int HONEYCOMB = Build.VERSION_CODES.HONEYCOMB;

	/** API level of Android 4.1. */
	public static final int JELLY_BEAN = Build.VERSION_CODES.JELLY_BEAN;

	private static AndroidVersion instance = null;

	private final int apiLevel;

	private AndroidVersion(int apiLevel) {
		this.apiLevel = apiLevel;
	}

	/**
	 * The device's version, read once.
	 */
	public static synchronized AndroidVersion getInstance() {
		if (instance == null) {
			instance = new AndroidVersion(Build.VERSION.SDK_INT);
		}
		return instance;
	}

	/**
	 * Same as getInstance.
	 */
	public static AndroidVersion current() {
		return getInstance();
	}

	/** True when the device runs the given API level or a later one. */
	public boolean isAtLeast(int level) {
		return apiLevel >= level;
	}

	/** True when the device runs the given API level or an earlier one. */
	public boolean isAtMost(int level) {
		return apiLevel <= level;
	}
}
