/*
 * Draws one anti-aliased rounded rectangle over whatever bounds it is given, with a single Paint
 * that holds the colour. Alpha and colour filter changes go to that Paint and invalidate the
 * drawable, so the host redraws it.
 */
package com.peldelix.sdk.UI.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Fills its bounds with a rectangle of one colour and rounded corners. The radius is in pixels.
 */
public class RoundedDrawable extends Drawable {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private int radius;

    public RoundedDrawable(int color, int radius) {
        paint.setColor(color);
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        // The integer bounds are copied into a RectF because drawRoundRect takes one. One radius
        // is used on both axes, so the corners are circular.
        rect.set(getBounds());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The result is translucent in every case, because the rounded corners always leave
        // transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
