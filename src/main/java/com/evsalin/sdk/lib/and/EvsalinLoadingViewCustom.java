/*
 * Native-view loading screen used instead of EvsalinLoadingViewB when the app ships the
 * admofiloading.jpg asset. canUseCustom only tests that the asset opens. The constructor centres a
 * "Loading.." label and a small spinner over the asset drawn as a scaled background, falls back to
 * dark grey if the asset can't be read, and schedules the timeout runnable.
 */
package com.evsalin.sdk.lib.and;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsalin.sdk.lib.and.utils.ScaledBitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class EvsalinLoadingViewCustom extends FrameLayout {

	EvsalinView adView = null;
	private Handler handler;
	/**
	 * Created with this view and posted once by the constructor.
	 */
	private Runnable timeoutRunnable = new CustomLoadingTimeoutRunnable(this);
	
	@SuppressLint("NewApi")
	public EvsalinLoadingViewCustom(Context context, EvsalinView evsalinView) {
		super(context);
		adView = evsalinView;
		handler = new Handler();
		// The vertical LinearLayout centres the label above the spinner and fills this frame.
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		linearLayout.setGravity(Gravity.CENTER);
		TextView tv = new TextView(context);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
		tv.setText("Loading..");
		tv.setGravity(Gravity.CENTER);
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		ScaledBitmapDrawable scaledDrawable = null;
		// Any failure to open or decode the asset leaves scaledDrawable null, which selects the
		// grey background below.
		try {
			InputStream stream = context.getResources().getAssets().open("admofiloading.jpg");
			Bitmap bitmap = (new BitmapDrawable(context.getResources(), stream)).getBitmap();
			stream.close();
			scaledDrawable = new ScaledBitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
		}
		if (scaledDrawable != null) {
			setBackground(scaledDrawable);
		} else {
			setBackgroundColor(Color.argb(255, 41, 41, 41));
		}

		linearLayout.addView(tv);
		linearLayout.addView(progressBar);
		addView(linearLayout);
		// Same timeout rule as EvsalinLoadingViewB: seconds from getTimeOut converted to
		// milliseconds.
		handler.postDelayed(timeoutRunnable, adView.getTimeOut() * 1000L);
	}
	
	public static boolean canUseCustom(Context context)
	{
		// Returns true as soon as the asset opens, without decoding it; an IOException, such as a
		// missing asset, is printed and gives false. The stream is closed in a separate try, so a
		// close error cannot change the result.
		Boolean bstatus=false;
		AssetManager assets = null;
		assets = context.getResources().getAssets();
    	InputStream fis = null;
    	try 
    	{
		fis = assets.open("admofiloading.jpg");
		bstatus=true;
		} 
    	catch (IOException e) 
    	{
			e.printStackTrace();
		}
    	try 
    	{
    		if (fis!=null)
    			fis.close();
    	}catch (Exception e)
    	{
    		
    	}
    	return bstatus;
	}
}
