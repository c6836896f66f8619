/*
 * Hosts a simple in-app browser: a WebView filling the screen above a bottom toolbar of back,
 * forward, refresh and close buttons. onCreate builds the view tree in createLayout, then
 * configures the WebView and loads the intent's data URL, wires each button to a click listener
 * that receives this activity, and starts cookie syncing. createLayout must run before
 * setupWebView and setupButtons, because it is what creates webView and the buttons. Cookie
 * syncing is stopped in onPause and restarted in onResume, and onDestroy drops the button
 * references.
 */
package com.evsalin.sdk.lib.and;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evsalin.sdk.lib.and.utils.ButtonDrawable;

public class EvsalinActivity extends Activity {

    static String TAG = "EVSALIN";
    WebView webView;
    ImageButton backButton, forwardButton;
    private ImageButton refreshButton, closeButton;

    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them; it
     * is set through setAdView.
     */
    static EvsalinView adView = null;

    /**
     * View id given to the toolbar so that the WebView's RelativeLayout.ABOVE rule in createLayout
     * can refer to it.
     */
    public static final int toolbarId = 1;

    public static void setAdView(EvsalinView adView) {
        EvsalinActivity.adView = adView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //This implementation of onCreate() is very simple.
        //All we have to do is instantiate the UI elements and
        //then load our URL like usual.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        // Window features must be requested before setContentView, which is why these two calls
        // come first.
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                Window.PROGRESS_VISIBILITY_ON);
        setContentView(createLayout());

        //load intent arguments
        setupWebView(getIntent());
        setupButtons();
        // Must run in onCreate, because onPause and onResume call CookieSyncManager.getInstance,
        // which needs createInstance to have been called first.
        initCookieSync();
       
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(Intent intent) {
        // Enables JavaScript, pinch zoom with built-in controls and the wide viewport before the
        // page is loaded.
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        // The URL is the data string of the intent that started this activity.
        webView.loadUrl(getIntent().getDataString());
        webView.setWebViewClient(new ActivityWebViewClient(this));
        webView.setWebChromeClient(new ProgressWebChromeClient(this));
        
    }

    //Interface
    private View createLayout() {
        // The root is a vertical LinearLayout holding one RelativeLayout, in which the toolbar is
        // pinned to the bottom and the WebView fills the space above it.
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        linearLayout.setLayoutParams(linearParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(relativeParams);
        linearLayout.addView(relativeLayout);

        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setId(toolbarId);
        RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        toolbar.setLayoutParams(toolbarParams);
        toolbar.setBackgroundDrawable(ButtonDrawable.BACKGROUND.createDrawable(this));
        relativeLayout.addView(toolbar);

        backButton = createButton(ButtonDrawable.LEFT_ARROW.createDrawable(this));
        forwardButton = createButton(ButtonDrawable.RIGHT_ARROW.createDrawable(this));
        refreshButton = createButton(ButtonDrawable.REFRESH.createDrawable(this));
        closeButton = createButton(ButtonDrawable.CLOSE.createDrawable(this));
        toolbar.addView(backButton);
        toolbar.addView(forwardButton);
        toolbar.addView(refreshButton);
        toolbar.addView(closeButton);

        // The ABOVE rule targets toolbarId, so the WebView's height stops at the toolbar's top
        // edge instead of covering it.
        webView = new WebView(this);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        webViewParams.addRule(RelativeLayout.ABOVE, toolbarId);
        webView.setLayoutParams(webViewParams);
        relativeLayout.addView(webView);

        return linearLayout;
    }

    private ImageButton createButton(Drawable image) {
        ImageButton button = new ImageButton(this);
        // Each button has weight 1.0, so spare toolbar width is split equally among the four
        // buttons, and each is centred vertically.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        params.gravity = Gravity.CENTER_VERTICAL;
        button.setLayoutParams(params);
        button.setImageDrawable(image);
        return button;
    }
    
    
    private void setupButtons() {
        // Transparent backgrounds leave only the arrow, refresh and close drawables visible over
        // the toolbar background.
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setOnClickListener(new BackClickListener(this));
        forwardButton.setBackgroundColor(Color.TRANSPARENT);
        forwardButton.setOnClickListener(new BrowserForwardClickListener(this));
        refreshButton.setBackgroundColor(Color.TRANSPARENT);
        refreshButton.setOnClickListener(new ReloadClickListener(this));
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(new CloseClickListener(this));
        
    }
    
    @Override
    protected void onDestroy() {
    	// Each button reference is cleared and its drawing cache freed; exceptions are printed
    	// rather than rethrown, and the finally block requests a garbage collection before
    	// super.onDestroy runs.
    	try {
    		if (backButton!=null)
    		{
    			backButton.destroyDrawingCache();
    			backButton = null;
    		}
    		if (forwardButton!=null)
    		{
    			forwardButton.destroyDrawingCache();
    			forwardButton = null;
    		}
    		if (refreshButton!=null)
    		{
    			refreshButton.destroyDrawingCache();
    			refreshButton = null;
    		}
			if (closeButton!=null)
			{
				closeButton.destroyDrawingCache();
				closeButton = null;
			}    		
    	
    	} catch (Exception e)
    	{
    		e.printStackTrace();
    	} finally{
    		System.gc();
    	}
        super.onDestroy();        
    }

    /**
     * Creates the process-wide CookieSyncManager and starts syncing at once.
     */
    private void initCookieSync() {
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sync is paused while the activity is not in the foreground and resumed in onResume.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }
  

}// End of Activity
