package com.evsalin.sdk.lib.and;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Reports completion to the ad view callback and finishes the activity
 * when clicked.
 */
class CloseClickListener implements OnClickListener {

	/** The activity. */
	final EvsalinActivity activity;

	
	CloseClickListener(EvsalinActivity activity) {
		this.activity = activity;
	}

	
	/**
	 * The shared ad view's callback is notified first, if both exist, and then the activity
	 * finishes.
	 */
	public void onClick(View v) {
		if(EvsalinActivity.adView != null && EvsalinActivity.adView.getViewCallback() != null){
			EvsalinActivity.adView.getViewCallback().onAdmCompleted(EvsalinActivity.adView);
		}
		activity.finish();

	}

}
