package com.evsalin.sdk.lib.and;

/**
 * Told by an ad's view when its animation has finished.
 */
public interface AdViewListener {

	public void onAnimationFinished();
}
