package com.evsalin.sdk.lib.and;

/**
 * Server settings and the advertising id read at run time. The urls are settings: an app, a run or
 * a test points them at its own server.
 */
public class EvsalinConstants {

	/** The ad server that AdRequestTask posts to. */
	public static String URL_LIVE = "http://ads.evsalin.example/ad.php";

	/** Device reports; bSetPartnerID derives it from URL_LIVE. */
	public static String URL_GCM = "http://ads.evsalin.example/adGCM.php";

	/** Filled by AdvertisingIdLoader; empty until then. */
	public static String GOOGLE_ADVERTISING_ID = "";

	public static boolean GOOGLE_ADVERTISING_LIMIT_AD_TRACKING = false;
}
