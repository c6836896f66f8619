/*
 * Stand-in for Google Mobile Ads' AdRequest and its Builder (com.google.android.gms.ads), which the
 * registry does not serve: a request carries no targeting here.
 */
package com.google.android.gms.ads;

public class AdRequest {

	/** onAdFailedToLoad reason for a request the stand-in cannot serve (an empty ad unit id). */
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
