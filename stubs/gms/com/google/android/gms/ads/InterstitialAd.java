/*
 * Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads), which the registry
 * does not serve.
 *
 * Rule of the stand-in: a load with an empty ad unit id fails (onAdFailedToLoad, reason
 * AdRequest.ERROR_CODE_INVALID_REQUEST); any other unit id loads. Either is reported on the main
 * looper. show() of a loaded ad opens a full-screen Dialog (onAdOpened) naming the unit id; a click
 * on its text reports onAdLeftApplication; its Close button or the back key closes it
 * (onAdClosed). An ad shows once; show() before the load does nothing.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class InterstitialAd {

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private String adUnitId = "";
	private boolean loaded = false;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		final boolean served = adUnitId != null && adUnitId.length() > 0;
		main.post(new Runnable() {
			public void run() {
				loaded = served;
				if (adListener == null) {
					return;
				}
				if (served) {
					adListener.onAdLoaded();
				} else {
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView text = new TextView(context);
		text.setText("Test interstitial " + adUnitId);
		text.setTextColor(Color.WHITE);
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (adListener != null) {
					adListener.onAdLeftApplication();
				}
			}
		});
		Button close = new Button(context);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.addView(text);
		layout.addView(close);
		dialog.setContentView(layout);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (adListener != null) {
					adListener.onAdClosed();
				}
			}
		});
		dialog.show();
		if (adListener != null) {
			adListener.onAdOpened();
		}
	}
}
