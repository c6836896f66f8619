/*
 * Endpoint and the 5-second connect and read timeout for wallet requests.
 */
package com.evsalin.sdk.lib.and.offers;

public class EvsalinOffersConstants {

	public static String url = "https://wallet.example/api/walletApi.php";

	final static int timeoutMillis = 5000;
}
