/*
 * Full-screen WebView loading screen shown while an EvsalinView fetches an ad. The constructor
 * sets a transparent background and a ScaleWebViewClient, builds an HTML page with a "Loading..."
 * title and a sliding-bar animation sized to EvsalinView.screenWidth, loads it, and schedules
 * timeoutRunnable on a handler after adView's timeout.
 */
package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evsalin.sdk.lib.and.utils.AndroidVersion;

public class EvsalinLoadingViewB extends WebView {

	EvsalinView adView = null;
	private Handler handler;
	/**
	 * Created with this view and posted once from the constructor.
	 */
	private Runnable timeoutRunnable = new LoadingTimeoutRunnable(this);
	
	public EvsalinLoadingViewB(Context context, EvsalinView evsalinView) {
		super(context);
		adView = evsalinView;
		// The handler belongs to the thread running the constructor, normally the UI thread, so
		// the timeout runs there.
		handler = new Handler();
		WebSettings settings = getSettings();
		
		//setting all the settins
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		//setting background transparent
		setBackgroundColor(Color.TRANSPARENT);

		// From Honeycomb on, the background becomes black at alpha 1 out of 255, almost but not
		// fully transparent.
		if (AndroidVersion.current().isAtLeast(AndroidVersion.HONEYCOMB)) {
			// this function works for honeycomb and above
			this.setBackgroundColor(Color.argb(1, 0, 0, 0));
		}
		
		setWebViewClient(new ScaleWebViewClient(this));

		String contentString = "";
		StringBuilder builder = new StringBuilder();
		// Bar width and left margin: for screenWidth 720 the width is 200 and the margin is (720 -
		// 200) / 2 = 260, which centres the bar; at 400 or less the bar spans the full width with
		// no margin.
		int lineLength =EvsalinView.screenWidth;
		int marginLeft =0;
		if (EvsalinView.screenWidth>400)
		{
			lineLength = 200;
			marginLeft = (EvsalinView.screenWidth-lineLength)/2;
		}
		String htmlHead = "<html><head>";
		  // The .break blocks use the body colour #222, so as the loading animation moves them
		  // from left 0 to lineLength they show as gaps sliding along the blue line; the three
		  // dots start 0, 0.5 and 1 second apart within each 2-second cycle.
		  String htmlHeadStyle = ""
				+"<style>"
				+"body{\n"
				+"  background:#222;\n"
				+"  height:100%;\n"
				+"\n"
				+"}\n"
				+"blocky {\n"
				+"  position:relative;\n"		
				+"}\n"
				+"h1{\n"
				+"  position:absolute;\n"
				+"  color:#4a8df8;\n"
				+"  font-weight:100; \n"
				+"  font-size:3em;\n"
				+"  text-align:center;\n"
				+"  width:100%;\n"
				+"  bottom:10px;\n"
				+"  \n"
				+"}\n"
				+".slider{\n"
				+"  position:absolute;\n"
				+"  height:2px;\n"
				+"  display: inline-block;\n"
				+"  margin-left:"+marginLeft+"px;\n"
				+"  bottom:50px;\n"
				+"  left:0;\n"
				+"  right:0;\n"
				+"}\n"
				+".line{\n"
				+"  \n"
				+"  position:absolute;\n"
				+"  background:#4a8df8;\n"
				+"  width:"+lineLength+"px;\n"
				+"  height:2px;\n"
				+"  \n"
				+"}\n"
				+".break{\n"
				+"  position:absolute;\n"
				+"  background:#222;\n"
				+"  width:6px;\n"
				+"  height:2px;  \n"
				+"}\n"
				+"\n"
				+".dot1{\n"
				+"-webkit-animation: loading 2s infinite;\n"
				+"-moz-animation: loading 2s infinite;\n"
				+"-ms-animation: loading 2s infinite;\n"
				+"-o-animation: loading 2s infinite;\n"
				+"animation: loading 2s infinite;\n"
				+"}\n"
				+".dot2{\n"
				+"-webkit-animation: loading 2s 0.5s infinite;\n"
				+"-moz-animation: loading 2s 0.5s infinite;\n"
				+"-ms-animation: loading 2s 0.5s infinite;\n"
				+"-o-animation: loading 2s 0.5s infinite;\n"
				+"animation: loading 2s 0.5s infinite;\n"
				+"}\n"
				+".dot3{\n"
				+"-webkit-animation: loading 2s 1s infinite;\n"
				+"-moz-animation: loading 2s 1s infinite;\n"
				+"-ms-animation: loading 2s 1s infinite;\n"
				+"-o-animation: loading 2s 1s infinite;\n"
				+"animation: loading 2s 1s infinite;\n"
				+"}\n"
				+"\n"
				+"@keyframes \"loading\" {\n"
				+" from { left: 0; }\n"
				+" to { left: "+lineLength+"px; }\n"
				+"}\n"
				+"@-moz-keyframes loading {\n"
				+" from { left: 0; }\n"
				+" to { left: "+lineLength+"px; }\n"
				+"}\n"
				+"@-webkit-keyframes \"loading\" {\n"
				+" from { left: 0; }\n"
				+" to { left: "+lineLength+"px; }\n"
				+"}\n"
				+"@-ms-keyframes \"loading\" {\n"
				+"\tfrom { left: 0; }\n"
				+" to { left: "+lineLength+"px; }\n"
				+"}\n"
				+" @-o-keyframes \"loading\" {\n"
				+"\tfrom { left: 0; }\n"
				+" to { left: "+lineLength+"px; }\n"
				+"</style>";
		  
		  
		builder.append(htmlHead);
		// The viewport meta tag fixes the scale at 1.0 and disables user zoom.
		builder.append("<meta name=\"viewport\" content=\"initial-scale=1.0, width=device-width, height=device-height, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />");
		builder.append(htmlHeadStyle);
		builder.append("</head>");
		builder.append("<body>");
		builder.append("<div class\"blocky\">\n"
				+"<h1>Loading...</h1>\n"
				+"<div class=\"slider\"><br>\n"
				+"\t<div class=\"line\"></div>\n"
				+"  <div class=\"break dot1\"></div>\n"
				+"  <div class=\"break dot2\"></div>\n"
				+"  <div class=\"break dot3\"></div>\n"
				+"</div>\n"
				+"</div>");
		builder.append("</body>");
		builder.append("</html>");
		contentString = builder.toString();
		loadDataWithBaseURL(null, contentString, "text/html", "UTF-8", null);
		// The timeout is in seconds: a getTimeOut of 10 posts timeoutRunnable after 10 * 1000L =
		// 10000 ms, and the long literal keeps the product from overflowing int.
		handler.postDelayed(timeoutRunnable, adView.getTimeOut() * 1000L);
	}	
}
