/*
 * Draws its bitmap stretched to exactly fill the drawable's bounds, using a Matrix that
 * onBoundsChange rebuilds and draw applies.
 */
package com.evsalin.sdk.lib.and.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class ScaledBitmapDrawable extends BitmapDrawable
{
    private Matrix matrix;
    private int lastHeight;

    public ScaledBitmapDrawable(Resources resources, Bitmap bitmap)
    {
        super(resources, bitmap);
        matrix = new Matrix();
    }

    protected void onBoundsChange(Rect bounds)
    {
        // The matrix is rebuilt only when the height exceeds every earlier one (lastHeight starts
        // at 0), so shrinking or same-height bounds keep the old mapping.
        if (bounds.height() > lastHeight)
        {
            lastHeight = bounds.height();

            Bitmap bitmap = getBitmap();
            RectF source = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF target;
            if (true)
            {
                target = new RectF(bounds);
            }
            else
            {
                float centerX = bounds.exactCenterX();
                target = new RectF(centerX, 0, centerX, bounds.height());
                float targetWidth = (source.width() * (bounds.height() / source.height())) / 2f;
                target.inset(-targetWidth, 0);
            }
            // FILL scales each axis on its own, so a 100x50 bitmap in 200x200 bounds scales by 2
            // across and 4 down, offset to the bounds' top-left.
            matrix.setRectToRect(source, target, Matrix.ScaleToFit.FILL);
        }
    }

    public void draw(Canvas canvas)
    {
        canvas.drawBitmap(getBitmap(), matrix, null);
    }
}
