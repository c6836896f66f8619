package com.evsalin.sdk.lib.and;

/**
 * Listener for EvsalinView ad lifecycle events. The EVENT_ constants number these events 0 to 8,
 * and onAdmNoAd has no constant of its own.
 */
public interface EvsalinViewCallback {
	
	static final int EVENT_onAdmAdLoaded = 0;
	static final int EVENT_onAdmAdReady = 1;
	static final int EVENT_onAdmErrorNoNetwork = 2;
	static final int EVENT_onAdmException = 3;
	static final int EVENT_onAdmIllegalHttpStatusCode = 4;
	static final int EVENT_onAdmAdClicked = 5;
	static final int EVENT_onAdmApplicationPause = 6;
	static final int EVENT_onAdmApplicationResume = 7;
	static final int EVENT_onAdmCompleted = 8;
	
	public void onAdmAdLoaded(EvsalinView view,boolean isActualAd);
	
	public void onAdmAdReady(EvsalinView view);
	
	public void onAdmErrorNoNetwork(EvsalinView view);
	
	public void onAdmException(EvsalinView view, Exception exception);
	
	public void onAdmIllegalHttpStatusCode(EvsalinView view,int statusCode,String url);
	
	public void onAdmAdClicked(EvsalinView view);
	
	public void onAdmCompleted(EvsalinView view);
	
	public void onAdmNoAd(EvsalinView view);
}
