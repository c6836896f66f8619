/*
 * Test activity that shows a full-screen layout with the text "Game Started" and, on Back, asks
 * for confirmation in a dialog instead of closing straight away.
 */
package com.evsalin.sdk.lib.and;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

public class ClientGame extends Activity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView tv = new TextView(this);
        tv.setText("Game Started");
        layout.addView(tv);
        setContentView(layout);
    
        
    }
	
	/**
	 * Back is replaced by a Yes/No dialog, so this method by itself never finishes the activity.
	 * The outcome depends on ExitConfirmListener and DismissClickListener.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Test");
		alert.setMessage("Exit ?");
		alert.setPositiveButton("Yes", new ExitConfirmListener(this));
		alert.setNegativeButton("No", new DismissClickListener(this));
		alert.show();
	}

}
