/*
 * Positions an ad's TextView inside its container after layout has run, when the view's real width
 * is known. It writes that width back into the owning TextAdLayout and reads the owner's
 * lineCount, so lineCount must be set before the callback fires.
 */
package com.evsalin.sdk.lib.and;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

class LayoutCenterListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TextAdLayout owner;
    private final TextView textView;
    private final int containerHeight;
    private final int lineHeight;
    private final int containerWidth;

    LayoutCenterListener(TextAdLayout adLayout, TextView textView, int containerHeight, int lineHeight, int containerWidth) {
        owner = adLayout;
        this.textView = textView;
        this.containerHeight = containerHeight;
        this.lineHeight = lineHeight;
        this.containerWidth = containerWidth;
    }

    @Override
    public void onGlobalLayout() {
        owner.measuredTextWidth = textView.getWidth();
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Example with integer division: containerHeight 106, lineCount 2 and lineHeight 14 give
        // topMargin 53 - 28 = 25; containerWidth 640 and a text width of 400 give leftMargin 320 -
        // 200 = 120.
        layoutparams.topMargin = containerHeight / 2 - owner.lineCount
                * lineHeight;
        layoutparams.leftMargin = containerWidth / 2
                - owner.measuredTextWidth / 2;
        textView.setLayoutParams(layoutparams);
    }
}
