package com.evsalin.sdk.lib.and;

/**
 * Listener for EvsalinView ad lifecycle events. The EVENT_ constants number these events 0 to 8,
 * and onAdmNoAd has no constant of its own.
 */
public abstract interface EvsalinViewCallback {
	
	static final int EVENT_onAdmAdLoaded = 0;
	static final int EVENT_onAdmAdReady = 1;
	static final int EVENT_onAdmErrorNoNetwork = 2;
	static final int EVENT_onAdmException = 3;
	static final int EVENT_onAdmIllegalHttpStatusCode = 4;
	static final int EVENT_onAdmAdClicked = 5;
	static final int EVENT_onAdmApplicationPause = 6;
	static final int EVENT_onAdmApplicationResume = 7;
	static final int EVENT_onAdmCompleted = 8;
	
	public void onAdmAdLoaded(EvsalinView m,boolean isStatic);
	
	public void onAdmAdReady(EvsalinView m);
	
	public void onAdmErrorNoNetwork(EvsalinView m);
	
	public void onAdmException(EvsalinView m, Exception exception);
	
	public void onAdmIllegalHttpStatusCode(EvsalinView m,int statucCode,String url);
	
	public void onAdmAdClicked(EvsalinView m);
	
	public void onAdmCompleted(EvsalinView m);
	
	public void onAdmNoAd(EvsalinView m);
}
