/*
 * Draws a button from two bitmap assets, one for rest and one while a finger is down, with a
 * centred label painted twice: first as an outline, then filled on top. Setters store colours,
 * sizes, typeface and text in two Paint objects and request a redraw. The destination rectangle is
 * recomputed whenever the size or padding changes. onTouchEvent sets the pressed flag on down and
 * clears it on up and cancel. onDraw chooses the bitmap and text offset from the enabled and
 * pressed flags, and the disabled look takes priority.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.peldelix.sdk.Utilities;

public class AssetButton extends View {
    /**
     * Starts empty rather than null, so getTextBounds and drawText work before setText is called.
     */
    private String text = "";

    /**
     * Area inside the padding into which the bitmaps are stretched and around whose centre the
     * text is placed.
     */
    private Rect destination = new Rect();
    private Rect textBounds = new Rect();

    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;

    private Rect normalSource;
    private Rect pressedSource;

    /**
     * Kept here instead of being passed to View, because setBackgroundColor is overridden and
     * onDraw fills the canvas with this colour before drawing the bitmap.
     */
    private int backgroundColor;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Outline paint. It draws the same text with STROKE style before the fill paint does, so the
     * fill covers the inner half of the stroke.
     */
    private Paint stroke;

    private int normalTextYOffset;
    private int pressedTextYOffset;

    private boolean pressed;
    private boolean enabled;

    public AssetButton(Context context, String normalAsset, String pressedAsset) {
        super(context);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFilterBitmap(true);

        stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setTextAlign(Paint.Align.CENTER);
        stroke.setStyle(Paint.Style.STROKE);

        normalBitmap = Utilities.getBitmapFromAsset(normalAsset);
        pressedBitmap = Utilities.getBitmapFromAsset(pressedAsset);

        // Each source rectangle covers its whole bitmap, so the image is stretched to the
        // destination without cropping.
        normalSource = new Rect(0, 0, normalBitmap.getWidth(), normalBitmap.getHeight());
        pressedSource = new Rect(0, 0, pressedBitmap.getWidth(), pressedBitmap.getHeight());

        enabled = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        updateDestination();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);

        updateDestination();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;

        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        // textBounds holds the text bounds measured with the fill paint. It drives vertical
        // centring, so every change to text, typeface or size remeasures it.
        paint.getTextBounds(text, 0, text.length(), textBounds);

        stroke.setTypeface(typeface);

        invalidate();
    }

    public void setText(String text) {
        if (text == null) text = "";

        this.text = text;
        paint.getTextBounds(text, 0, text.length(), textBounds);

        invalidate();
    }

    public void setTextSize(int textSize) {
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), textBounds);

        stroke.setTextSize(textSize);

        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);

        invalidate();
    }

    public void setStrokeSize(int strokeSize) {
        // The stroke is centred on the glyph outlines and the fill hides its inner half, so
        // doubling the width leaves strokeSize showing outside the letters. For example, 2 becomes
        // a width of 4 with 2 visible. The new width appears on the next redraw.
        stroke.setStrokeWidth(strokeSize * 2);
    }

    public void setStrokeColor(int color) {
        stroke.setColor(color);
    }

    /**
     * Extra vertical shift added to the text baseline in each state, so the label can sit
     * differently over each bitmap. The offsets are read on the next draw.
     */
    public void setTextYOffsets(int normalTextYOffset, int pressedTextYOffset) {
        this.normalTextYOffset = normalTextYOffset;
        this.pressedTextYOffset = pressedTextYOffset;
    }

    /**
     * Uses getWidth and getHeight, so it only gives the real area once the view has a size.
     * onSizeChanged calls it again at that point.
     */
    private void updateDestination() {
        destination.left = getPaddingLeft();
        destination.top = getPaddingTop();
        destination.right = getWidth() - getPaddingRight();
        destination.bottom = getHeight() - getPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(this.backgroundColor);
        // Alpha 128 fades the bitmap and the filled text when the button is disabled. The stroke
        // paint keeps its own alpha.
        paint.setAlpha(enabled ? 255 : 128);
        // Disabled is checked first, so a touch on a disabled button still shows the resting
        // bitmap.
        if (!enabled){
			/* Disabled */
            canvas.drawBitmap(normalBitmap, normalSource, destination, paint);
            // The baseline is the vertical centre, minus textBounds.top (negative: the ascent
            // above the baseline), minus half the text height, which centres the glyph box.
            // Example: top 0, height 48, bounds top -20 and height 24 give 24 + 20 - 12 = 32, so
            // the glyphs span 12 to 36 around 24.
            canvas.drawText(text, destination.left + destination.width() / 2,
                    destination.top + destination.height() / 2 - textBounds.top - textBounds.height() / 2 + normalTextYOffset, stroke);
            canvas.drawText(text, destination.left + destination.width() / 2,
                    destination.top + destination.height()/ 2 - textBounds.top - textBounds.height() / 2 + normalTextYOffset, paint);
        }
        else if (!pressed) {
			/* Normal */
            canvas.drawBitmap(normalBitmap, normalSource, destination, paint);
            canvas.drawText(text, destination.left + destination.width() / 2,
                    destination.top + destination.height() / 2 - textBounds.top - textBounds.height() / 2 + normalTextYOffset, stroke);
            canvas.drawText(text, destination.left + destination.width() / 2,
                    destination.top + destination.height() / 2 - textBounds.top - textBounds.height() / 2 + normalTextYOffset, paint);
        } else {
			/* Pressed */
            canvas.drawBitmap(pressedBitmap, pressedSource, destination, paint);
            canvas.drawText(text, destination.left + destination.width() / 2,
                    destination.top + destination.height() / 2 - textBounds.top - textBounds.height() / 2 + pressedTextYOffset, stroke);
            canvas.drawText(text, destination.left + destination.width() / 2,
                    destination.top + destination.height() / 2 - textBounds.top - textBounds.height() / 2 + pressedTextYOffset, paint);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // This own flag mirrors View's enabled state, so onDraw can choose the faded look.
        this.enabled = enabled;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, up and cancel change the look. Moving outside the view leaves pressed set
        // until the gesture ends.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                break;
        }

        // Returning super's result keeps View's own click handling, so listeners set with
        // setOnClickListener still run.
        return super.onTouchEvent(event);
    }
}
