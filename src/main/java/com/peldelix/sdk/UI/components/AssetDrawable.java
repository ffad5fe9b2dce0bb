/*
 * A Drawable that stretches one bitmap asset over its bounds minus an inner padding. The
 * destination rectangle is recomputed both when the bounds change and when the padding is set, so
 * either can come first. draw only copies the whole bitmap into that rectangle.
 */
package com.peldelix.sdk.UI.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.peldelix.sdk.Utilities;

public class AssetDrawable extends Drawable {
    private Paint paint = new Paint();

    private Rect padding = new Rect();

    /**
     * Covers the whole bitmap. It is set once in the constructor, since left and top stay 0.
     */
    private Rect source = new Rect();
    private Rect destination = new Rect();

    private Bitmap bitmap;

    public AssetDrawable(String asset) {
        bitmap = Utilities.getBitmapFromAsset(asset);

        source.right = bitmap.getWidth();
        source.bottom = bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);

        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT tells the framework the drawable may contain transparent pixels, so nothing
        // behind it is assumed hidden.
        return PixelFormat.TRANSLUCENT;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding.left = left;
        padding.top = top;
        padding.right = right;
        padding.bottom = bottom;

        updateDestination();

        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        updateDestination();
    }

    private void updateDestination() {
        Rect bounds = getBounds();

        // Padding is subtracted from the current bounds. For example, bounds 0,0,100,50 with
        // padding 10 on each side give 10,10,90,40.
        destination.left = bounds.left + padding.left;
        destination.top = bounds.top + padding.top;
        destination.right = bounds.right - padding.right;
        destination.bottom = bounds.bottom - padding.bottom;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, source, destination, paint);
    }
}
