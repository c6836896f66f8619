package com.evsalin.sdk.lib.and;

import android.view.ViewGroup;

/**
 * Shows the view's close button in the container once a video's skip time has passed.
 */
class ShowCloseButtonTask implements Runnable {

	final EvsalinView view;
	final ViewGroup container;

	ShowCloseButtonTask(EvsalinView view, ViewGroup container) {
		this.view = view;
		this.container = container;
	}

	/**
	 * Adds the close button layer unless it is already placed somewhere.
	 */
	public void run() {
		if (view.closeButtonLayout != null && view.closeButtonLayout.getParent() == null) {
			container.addView(view.closeButtonLayout, view.closeButtonParams);
		}
	}

}
