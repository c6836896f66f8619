/*
 * Shows a self-contained loading page: a dark background, a Loading... heading and a 2px line
 * along which three gaps slide from left to right every 2 seconds, started 0.5 s apart. Once the
 * page finishes, LoadingWebViewClient adds the view to the owning EvsalinView, signals the handler
 * and adds an Advertisement header. The constructor also hands the WebView's user agent to the
 * owning view. Presses never reach the page, and vEvsalinCleanup clears references before
 * destroying the view.
 */
package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evsalin.sdk.lib.and.utils.AndroidVersion;

/**
 * The Class LoadingWebView.
 */
class LoadingWebView extends WebView implements EvsalinLifecycleListener {


	/** The listener. */
	private AdViewListener	listener;
	
	/** The handler. */
	Handler handler = null;
	/**
	 * Owning view; used for the user agent during construction and read by LoadingWebViewClient
	 * after each load.
	 */
	EvsalinView view = null;

	/**
	 * Instantiates a new loading web view.
	 *
	 * @param context the context
	 * @param handler the handler
	 * @param adViewListener the ad view listener
	 * @param evsalinView the value
	 */
	public LoadingWebView(Context context, Handler handler , AdViewListener adViewListener, EvsalinView evsalinView) {


		super(context);
		this.listener = adViewListener;
		this.handler = handler;
		this.view = evsalinView;
		
		WebSettings settings = getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Alpha 1 of 255 leaves the page almost, but not fully, transparent; the Honeycomb branch
		// sets the same colour, so every version ends up the same.
		setBackgroundColor(Color.argb(1, 0, 0, 0));

		if (AndroidVersion.getInstance().isAtLeast(AndroidVersion.HONEYCOMB)) {
			setBackgroundColor(Color.argb(1, 0, 0, 0));
		}
		
		// Set before the load at the end of the constructor so the first onPageFinished reaches
		// it.
		setWebViewClient(new LoadingWebViewClient(this));
		
		// On wide screens the slider is 200px wide and centred.
		Integer margin = 0;
		Integer width = EvsalinView.screenWidth;
		// Example: screenWidth 1080 gives margin 440 and a 200px bar; 360 keeps margin 0 and a
		// 360px bar that spans the screen.
		if(width > 400 ) {
			margin = (width - 200) / 2;
			width = 200;
		}
		
		
		
		StringBuffer sb = new StringBuffer();
		sb.append("<html><head>");
		// Fixes the scale at 1.0 and turns off user zoom.
		sb.append("<meta name=\"viewport\" content=\"initial-scale=1.0, width=device-width, height=device-height, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />");
		sb.append("<style>");
		sb.append("body{\n  background:#222;\n  height:100%;\n\n}\nblocky {\n  position:relative;\n}\nh1{\n  position:absolute;\n  color:#4a8df8;\n  font-weight:100; \n  font-size:3em;\n  text-align:center;\n  width:100%;\n  bottom:10px;\n  \n}\n.slider{\n  position:absolute;\n  height:2px;\n  display: inline-block;\n  margin-left:");
		sb.append(margin);
		sb.append("px;\n  bottom:50px;\n  left:0;\n  right:0;\n}\n.line{\n  \n  position:absolute;\n  background:#4a8df8;\n  width:");
		sb.append(width);
		// The keyframe end points must equal the line width, so all five vendor copies take width
		// and must change together.
		sb.append("px;\n  height:2px;\n  \n}\n.break{\n  position:absolute;\n  background:#222;\n  width:6px;\n  height:2px;  \n}\n\n.dot1{\n-webkit-animation: loading 2s infinite;\n-moz-animation: loading 2s infinite;\n-ms-animation: loading 2s infinite;\n-o-animation: loading 2s infinite;\nanimation: loading 2s infinite;\n}\n.dot2{\n-webkit-animation: loading 2s 0.5s infinite;\n-moz-animation: loading 2s 0.5s infinite;\n-ms-animation: loading 2s 0.5s infinite;\n-o-animation: loading 2s 0.5s infinite;\nanimation: loading 2s 0.5s infinite;\n}\n.dot3{\n-webkit-animation: loading 2s 1s infinite;\n-moz-animation: loading 2s 1s infinite;\n-ms-animation: loading 2s 1s infinite;\n-o-animation: loading 2s 1s infinite;\nanimation: loading 2s 1s infinite;\n}\n\n@keyframes \"loading\" {\n from { left: 0; }\n to { left: ");
		sb.append(width);
		sb.append("px; }\n}\n@-moz-keyframes loading {\n from { left: 0; }\n to { left: ");
		sb.append(width);
		sb.append("px; }\n}\n@-webkit-keyframes \"loading\" {\n from { left: 0; }\n to { left: ");
		sb.append(width);
		sb.append("px; }\n}\n@-ms-keyframes \"loading\" {\n\tfrom { left: 0; }\n to { left: ");
		sb.append(width);
		sb.append("px; }\n}\n @-o-keyframes \"loading\" {\n\tfrom { left: 0; }\n to { left: ");
		sb.append(width);
		sb.append("px; }\n");
		sb.append("</style>");
		sb.append("</head>");
		sb.append("<body>");
		sb.append("<div class\"blocky\">\n<h1>Loading...</h1>\n<div class=\"slider\"><br>\n\t<div class=\"line\"></div>\n  <div class=\"break dot1\"></div>\n  <div class=\"break dot2\"></div>\n  <div class=\"break dot3\"></div>\n</div>\n</div>");
		sb.append("</body>");
		sb.append("</html>");


		// The page is passed with a null base URL and loads no outside resources.
		loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
		// Reads the default user agent from this WebView's settings; a null evsalinView throws
		// here.
		view.setUserAgent(getSettings().getUserAgentString());
	}

	/*
	 * (non-Javadoc)
	 * @see android.webkit.WebView#onAnimationEnd()
	 */
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		if (listener != null)
			listener.onAnimationFinished();
	}

	/*
	 * (non-Javadoc)
	 * @see android.webkit.WebView#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean ret = true;
		// A press returns true without calling super, so the page never receives the down event;
		// other actions use normal dispatch.
		if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
			

		} else {
			ret = super.dispatchTouchEvent(event);
		}

		return ret;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evsalin.sdk.lib.and.EvsalinLifecycleListener#vEvsalinCleanup()
	 */
	/* EvsalinLifeCycle Start */
	public void vEvsalinCleanup() {

		// References are cleared before destroy, and any exception from destroy is swallowed.
		try{
			listener = null;
			handler = null;
			view = null;
			destroy();
		}catch(Exception e)
		{
		}
	}

	/* (non-Javadoc)
	 * @see com.evsalin.sdk.lib.and.EvsalinLifecycleListener#onAdmCreate()
	 */
	public void onAdmCreate() {
	}

	/* (non-Javadoc)
	 * @see com.evsalin.sdk.lib.and.EvsalinLifecycleListener#onAdmStart()
	 */
	public void onAdmStart() {
	}

	/* (non-Javadoc)
	 * @see com.evsalin.sdk.lib.and.EvsalinLifecycleListener#onAdmResume()
	 */
	public void onAdmResume() {
	}

	/* (non-Javadoc)
	 * @see com.evsalin.sdk.lib.and.EvsalinLifecycleListener#onAdmPause()
	 */
	public void onAdmPause() {
	}

	/* (non-Javadoc)
	 * @see com.evsalin.sdk.lib.and.EvsalinLifecycleListener#onAdmStop()
	 */
	public void onAdmStop() {
	}

	/* (non-Javadoc)
	 * @see com.evsalin.sdk.lib.and.EvsalinLifecycleListener#onAdmDestroy()
	 */
	public void onAdmDestroy() {
	}

	public boolean showinterstitial() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.evsalin.sdk.lib.and.EvsalinLifecycleListener#onAdmBackPressed()
	 */
	public void onAdmBackPressed(){
	}
	
	/* EvsalinLifeCycle End */
}
