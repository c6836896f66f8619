package com.evsalin.sdk.lib.and;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Full-screen dialog that shows an interstitial ad with the view's close button over it.
 * Cancelling it, by the close button or Back, closes the ad.
 */
class InterstitialDialog extends Dialog {

	/** The ad view whose content the dialog shows. */
	final EvsalinView view;

	/** Holds the ad content and, on top, the close button layer. */
	FrameLayout frame;

	InterstitialDialog(EvsalinView view, Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.view = view;
		frame = new FrameLayout(context);
		frame.setBackgroundColor(Color.BLACK);
		setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setCancelable(true);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				InterstitialDialog.this.view.vCloseView();
			}
		});
	}

	/**
	 * Moves the content out of its parent into the frame and puts the close button above it.
	 */
	void addContent(View content) {
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		removeCloseButton();
		frame.addView(content);
		view.vAddCloseButton(frame);
	}

	/**
	 * Replaces whatever the frame shows with the content, the close button again on top.
	 */
	void replaceContent(View content) {
		frame.removeAllViews();
		addContent(content);
	}

	/** Drops the close button layer of an earlier addContent, so only one stays on top. */
	private void removeCloseButton() {
		if (view.closeButtonLayout != null && view.closeButtonLayout.getParent() == frame) {
			frame.removeView(view.closeButtonLayout);
		}
	}
}
