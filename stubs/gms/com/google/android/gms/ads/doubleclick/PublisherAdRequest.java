/*
 * Stand-in for Google Mobile Ads' doubleclick.PublisherAdRequest and its Builder, which the
 * registry does not serve: a request carries no targeting here.
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

	private PublisherAdRequest() {
	}

	public static final class Builder {

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
