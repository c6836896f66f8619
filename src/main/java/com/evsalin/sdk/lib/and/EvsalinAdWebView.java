/*
 * Renders one ad in a WebView, either from the ad's own markup or from a generated page that
 * centres its banner image and adds a 1px image for each tracking URL. JavaScript is on and a
 * JsBridge is exposed to the page. AdWebViewClient adds the view to its owning EvsalinView and
 * reports readiness on the first finished load. Touches send one click track, and on banner pages
 * presses go to the ad's click handling; onAdmDestroy clears references and destroys the view.
 */
package com.evsalin.sdk.lib.and;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;

import com.evsalin.sdk.lib.and.utils.AndroidVersion;

/**
 * WebView that shows an image or markup ad.
 */
@SuppressLint("ViewConstructor") 
class EvsalinAdWebView extends WebView implements EvsalinLifecycleListener {
	/** Receives log, open and close calls from the ad. */
	Object jsBridge;
	
	/** The listener. */
	private AdViewListener		listener;
	
	/** The handler. */
	Handler						handler;

	/** The ad. */
	EvsalinAd						ad;
	
	/** The view. */
	EvsalinView	view;
	
	/** The tag. */
	private static String		TAG		= "EvsalinImageView";


	/**
	 * Set on the first press so sendClickTrack runs at most once per view; later presses still
	 * reach handleClick or the page.
	 */
	private boolean				clickTracked	= false;

	/** The first load. */
	boolean firstLoad = true;

	/**
	 * Instantiates a new evsalin ad web view.
	 *
	 * @param context the context
	 * @param ad the ad
	 * @param handler the handler
	 * @param adViewListener the ad view listener
	 * @param view the value
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	public EvsalinAdWebView(Context context, EvsalinAd ad, Handler handler, AdViewListener adViewListener, EvsalinView view) {
		super(context);
		this.jsBridge = new JsBridge(this);
		listener = adViewListener;
		this.ad = ad;
		this.view = view;
		this.handler = handler;

		setVerticalScrollBarEnabled(true);
		setHorizontalScrollBarEnabled(true);
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// Uses the owning view's ad type: type 1 sizes the view to the ad's width and height, and
		// any other type fills the parent, centred.
		if(this.view.getAdType() == 1) {
			setLayoutParams(new FrameLayout.LayoutParams(ad.getWidth(), ad.getHeight()));
		} else {
			setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		}

		WebSettings webSettings = getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setJavaScriptEnabled(true);
		// Page script reaches the bridge's annotated methods through window.EvsalinBridge, which
		// works only because JavaScript is enabled on the line above.
		addJavascriptInterface(jsBridge, "EvsalinBridge");
		webSettings.setPluginState(PluginState.ON);
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		setBackgroundColor(0);

		setOnTouchListener(new AdTouchListener(this));

		setPadding(0, 0, 0, 0);

		if (AndroidVersion.getInstance().isAtLeast(AndroidVersion.HONEYCOMB)) {
			setBackgroundColor(Color.BLACK);

		}

		// Set before either load call below so the first onPageFinished reaches AdWebViewClient.
		setWebViewClient(new AdWebViewClient(this));

		String styleTag = "";
		// Uses the ad's own type rather than the view's. The rule targets body for type 1 and img
		// otherwise, but the banner path renames body to img, so both end as an img rule that
		// differs only in padding; markup ads do not use it.
		if(this.ad.getAdType() == 1) {
			styleTag = "<style>body {margin:0;padding:1;position: absolute;top: 50%;left: 50%;max-width: 100%;max-height: 100%;object-fit:contain;-webkit-transform: translate(-50%, -50%);-o-transform: translate(-50%, -50%);transform: translate(-50%, -50%);display:block;}</style>" ;
		} else {
			styleTag = "<style>img {margin:0;padding:0;position: absolute;top: 50%;left: 50%;max-height: 100%;max-width:100%;object-fit:contain;-webkit-transform: translate(-50%, -50%);-o-transform: translate(-50%, -50%);transform: translate(-50%, -50%);display:block;}   </style>" ;
		}

		if(ad.isLoadableViaMarkup()){
			loadDataWithBaseURL(null, ad.getMarkup(), "text/html", "UTF-8", null);

		}
		else{
			String imgStyleTag = styleTag.replaceAll("body", "img");
			StringBuffer sb = new StringBuffer();
			sb.append("<html><head>");
			sb.append("<meta name=\"viewport\" content=\"initial-scale=1.0, width=device-width, height=device-height \" />");
			sb.append(imgStyleTag);  
			sb.append("</head><body>");
			// The banner URL is HTML-encoded so its quotes cannot close the src attribute; a null
			// URL becomes the text null.
			sb.append("<img src=\"" + htmlAttribute(this.ad.getBannerUrl()) + "\" style='max-width: 100%; width:auto; height: auto;'  />" );
			sb.append(buildTrackingPixels());
			sb.append("</body></html>");

			String data = sb.toString();

			loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		}
	}



	/**
	 * Updatezoom.
	 */
	public void updateZoom() {
		// Scale is view height over content height as a truncated percentage. Example: height 300
		// and content 600 give 50, so body zoom becomes 0.5; content 250 gives 120 and nothing
		// changes, since pages are never enlarged. Content 0 gives infinity, cast to
		// Integer.MAX_VALUE, so no zoom either.
		if(ad.getAdType() == 2) {
			float height = getContentHeight();
			int webHeight = getHeight();
			int nativeScale = (int) ((webHeight / height) * 100);
			if(nativeScale < 100) {
				String zoomScript = "javascript:document.body.style.zoom = ${ratio};"; 
				loadUrl(zoomScript.replace("${ratio}", "" + nativeScale / 100f));
			}
		}
	}

	/*
	 * ( non-Javadoc)
	 * 
	 * @see
	 * android.view.View#onConfigurationChanged(android.content.res.Configuration
	 * )
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			updateZoom();
		} else {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				updateZoom();
			}
		}
	}
	/*
	 * ( non-Javadoc)
	 * 
	 * @see android.webkit.WebView#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean ret = true;
		if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
			if(clickTracked == false) {
				view.sendClickTrack(ad);
				clickTracked = true;
			}

			// Banner pages consume the press here and hand it to handleClick, so the page never
			// sees the down event, though later moves and ups still go to super. Markup ads get
			// normal dispatch so their links reach AdWebViewClient.
			if(!ad.isLoadableViaMarkup()){
				ret = true;

				ad.handleClick();
			}
			else{
				ret = super.dispatchTouchEvent(event);
			}

		} else {			
			ret = super.dispatchTouchEvent(event);
		}

		return ret;
	}

	/*
	 * 
	 * @see android.view.View#onAnimationEnd()
	 */
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		if (listener != null)
			listener.onAnimationFinished();

	}

	/**
	 * Builds the tracking pixels.
	 *
	 * @return the string
	 */
	private String buildTrackingPixels() {

		String trackingPixel = "";
		// Yields an empty string when there is no ad or no tracking URL; each URL becomes a 1px
		// image that the WebView fetches along with the page.
		if (ad != null && ad.getTrackingUrls().size() != 0) {
			ArrayList<String> list = ad.getTrackingUrls();
			for (int i = 0; i < list.size(); i++) {
				trackingPixel = trackingPixel + "<img src=\""
						+ htmlAttribute(list.get(i))
						+ "\" width='1px' height='1px'/>";

			}
		}
		return trackingPixel;
	}

	/**
	 * Encodes a value for use inside a quoted HTML attribute.
	 *
	 * @param value the value
	 * @return the encoded value
	 */
	private static String htmlAttribute(String value) {
		return value == null ? "null" : TextUtils.htmlEncode(value);
	}

	/**
	 * Cleanup.
	 */
	/* EvsalinLifeCycle Start */
	public void vEvsalinCleanup() {
		// References are cleared before destroy, so they stay cleared even if destroy throws; any
		// exception is swallowed.
		try {
			ad = null;
			view = null;
			listener = null;
			handler = null;
			destroy();
		} catch (Exception e) {
		}
	}

	public void onAdmCreate() {
	}


	public void onAdmStart() {
	}


	public void onAdmResume() {
	}


	public void onAdmPause() {
	}


	public void onAdmStop() {
	}


	public void onAdmDestroy() {
		vEvsalinCleanup();
	}

	public boolean showinterstitial() {
		return false;
	}

	public void onAdmBackPressed() {
	}
	
	/*
	 * Detaches the WebView client before destroying the view.
	 */
	@Override
	public void destroy() {
		// Detaching the client first keeps page callbacks that arrive during teardown away from
		// AdWebViewClient, which reads the fields cleared in vEvsalinCleanup.
		setWebViewClient(null); 
		super.destroy();
	}
	/*
	 * EvsalinLifeCycle End
	 */
}
