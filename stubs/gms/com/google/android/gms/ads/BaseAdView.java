/*
 * Stand-in for Google Mobile Ads' BaseAdView (com.google.android.gms.ads), which the registry does
 * not serve: the banner view that AdView and doubleclick.PublisherAdView share.
 *
 * Rule of the stand-in: a load with an empty ad unit id fails (onAdFailedToLoad, reason
 * AdRequest.ERROR_CODE_INVALID_REQUEST); any other unit id loads. Either is reported on the main
 * looper, never during the load call. A loaded banner shows a TextView naming its unit id, at its
 * size in dp; a click on it reports onAdOpened, then onAdLeftApplication.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BaseAdView extends FrameLayout {

	private final Handler main = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private String adUnitId = "";
	private AdSize adSize;

	protected BaseAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	protected void setSize(AdSize adSize) {
		this.adSize = adSize;
	}

	/** Loads the stand-in banner and reports it to the listener on the main looper. */
	protected void load() {
		final boolean served = adUnitId != null && adUnitId.length() > 0;
		main.post(new Runnable() {
			public void run() {
				if (adListener == null) {
					return;
				}
				if (!served) {
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
					return;
				}
				show();
				adListener.onAdLoaded();
			}
		});
	}

	private void show() {
		removeAllViews();
		TextView text = new TextView(getContext());
		text.setText("Test ad " + adUnitId);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.BLACK);
		text.setBackgroundColor(Color.LTGRAY);
		addView(text, new FrameLayout.LayoutParams(px(adSize == null ? 0 : adSize.getWidth()),
				px(adSize == null ? 0 : adSize.getHeight()), Gravity.CENTER));
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (adListener != null) {
					adListener.onAdOpened();
					adListener.onAdLeftApplication();
				}
			}
		});
	}

	private int px(int dp) {
		if (dp <= 0) {
			return FrameLayout.LayoutParams.MATCH_PARENT;
		}
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/** Drops the banner and its listener: nothing is reported after this. */
	public void destroy() {
		main.removeCallbacksAndMessages(null);
		adListener = null;
		setOnClickListener(null);
		removeAllViews();
	}
}
