/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads), which the registry does not
 * serve: a banner of one size; BaseAdView holds the stand-in's load rule.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		setSize(adSize);
	}

	public void loadAd(AdRequest request) {
		load();
	}
}
