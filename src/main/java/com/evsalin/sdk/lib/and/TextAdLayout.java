/*
 * Builds a text ad: a bold, centered TextView of up to five lines inside a 320 by 53 dp box, plus
 * a small attribution label. The constructor estimates whether the text needs one or two lines and
 * registers a LayoutCenterListener that centers the TextView after layout using that count. It
 * then attaches itself and the label to the given EvsalinView, and sends message 0 if a handler
 * was given. Destroy runs cleanup, which drops the view, callback and handler and hides the
 * layout.
 */
package com.evsalin.sdk.lib.and;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
class TextAdLayout extends RelativeLayout implements EvsalinLifecycleListener {

    private EvsalinView adView = null;
    private Handler handler;
    private float density;
    private AdViewListener callback;


    public TextAdLayout(Context context, String text, int textSize, int color, Handler handler, AdViewListener callback, EvsalinView evsalinView) {
        super(context);

        this.callback = callback;
        this.handler = handler;
        adView = evsalinView;
        // Density converts the dp sizes below to pixels; for example, at density 2 the 320 by 53
        // box becomes 640 by 106.
        density = this.getContext().getApplicationContext().getApplicationContext().getResources().getDisplayMetrics().density;
        LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        TextView textView = new TextView(this.getContext().getApplicationContext());
        int w = 320;
        int h = 53;

        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setTextColor(color);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(lparams);
        textView.setId(12345);
        textView.setMaxLines(5);
        addView(textView);

        int boxWidth = (int) (w * density);
        int boxHeight = (int) (h * density);
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        lineCount = 1;
        // The paint size is the raw textSize value, and the measured width is scaled by density so
        // it compares with the pixel width in boxWidth.
        float wLen = textPaint.measureText(text) * density;
        // Only one extra line is ever counted, so lineCount ends as 1 or 2 even if the text would
        // wrap further. Example: text measuring 350 at density 2 gives 700, which exceeds a 640
        // box, so lineCount becomes 2.
        if (wLen > boxWidth) {
            lineCount++;
        }

        ViewTreeObserver vto = getViewTreeObserver();
        // textSize is passed as the listener's lineHeight, so the top margin is half the box
        // height minus lineCount times textSize.
        vto.addOnGlobalLayoutListener(new LayoutCenterListener(this, textView, boxHeight, textSize, boxWidth));

        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = (int) (235 * density);
        labelParams.topMargin = (int) (39 * density);
        TextView adByLabel = new TextView(this.getContext().getApplicationContext());
        adByLabel.setText("ad by Evsalin");
        adByLabel.setTextSize(10);
        adByLabel.setLayoutParams(labelParams);
        // The attribution label goes into the EvsalinView beside this layout, so its 235/39 dp
        // margins are relative to that parent.
        this.adView.vAddView(this);
        this.adView.addView(adByLabel);

        if (this.handler != null) {
            // Message 0 is sent only after both views are attached to the EvsalinView; without a
            // handler nothing is sent.
            this.handler.sendEmptyMessage(0);
        }
    }

    /**
     * Width of the TextView, written by LayoutCenterListener after layout; it stays zero until
     * then.
     */
    int measuredTextWidth;
    /**
     * Set to 1 or 2 in the constructor and read by LayoutCenterListener to compute the top margin.
     */
    int lineCount;

    @Override
    protected void onMeasure(int w, int h) {

        // super.onMeasure still measures the children; its size is then replaced by a fixed 320 by
        // 320 dp, whatever the parent's constraints.
        super.onMeasure(w, h);
        int base = (int) (320 * density);
        int height = (int) (320 * density);
        setMeasuredDimension(base, height);
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // After cleanup the callback is null, so a finished animation is no longer reported.
        if (callback != null) {
            callback.onAnimationFinished();
        }
    }

    @Override
    public void vEvsalinCleanup() {
        try {
            // Drops the references to the EvsalinView, callback and handler so this layout stops
            // reporting to them, then hides it; any Exception raised here is caught and ignored.
            this.adView = null;
            this.callback = null;
            this.handler = null;
            this.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Create, start, resume, pause, stop and back-press need no work for this layout.
     */
    @Override
    public void onAdmCreate() {

    }

    @Override
    public void onAdmStart() {

    }

    @Override
    public void onAdmResume() {

    }

    @Override
    public void onAdmPause() {

    }

    @Override
    public void onAdmStop() {

    }

    @Override
    public void onAdmDestroy() {
        // Destroy reuses cleanup, so both paths release the same references.
        vEvsalinCleanup();
    }

    @Override
    public void onAdmBackPressed() {

    }

    @Override
    public boolean showinterstitial() {
        // A text ad has no interstitial, so this reports that nothing was shown.
        return false;
    }
}
