package com.evsalin.sdk.lib.and;

/**
 * Lifecycle of an ad renderer, forwarded to it by EvsalinView.
 */
public interface EvsalinLifecycleListener {

	public void vEvsalinCleanup();

	public void onAdmCreate();

	public void onAdmStart();

	public void onAdmResume();

	public void onAdmPause();

	public void onAdmStop();

	public void onAdmDestroy();

	public void onAdmBackPressed();

	public boolean showinterstitial();
}
