/*
 * Stand-in for Google Mobile Ads' doubleclick.PublisherAdView, which the registry does not serve: a
 * banner that may be offered several sizes and shows the first; BaseAdView holds the stand-in's
 * load rule.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class PublisherAdView extends BaseAdView {

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdSizes(AdSize... adSizes) {
		setSize(adSizes.length > 0 ? adSizes[0] : null);
	}

	public void loadAd(PublisherAdRequest request) {
		load();
	}
}
