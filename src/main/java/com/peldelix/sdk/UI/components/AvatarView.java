/*
 * Shows a bitmap cropped to a square as large as the view's shorter side, drawn as a circle, a
 * rounded square or a plain square. setBitmap and onSizeChanged both call prepareBitmap, which
 * needs both a bitmap and a non-zero size, so the crop is built when the later of the two arrives.
 * onDraw fills the chosen shape through a shader over the prepared bitmap, or draws the bitmap
 * directly for the plain square.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.peldelix.sdk.Utilities;

public class AvatarView extends View {

    private Utilities.Scaler scaler = new Utilities.Scaler(getContext());
    private Bitmap bitmap;
    private Bitmap preparedBitmap;
    private Paint paint = new Paint();
    private Paint border;

    /**
     * A square starting at the origin with side size. The shader and the shapes share this frame,
     * so the image lines up with the shape.
     */
    private RectF rectF;
    private RectF borderRectF;
    private boolean isRound;
    private boolean isRoundSquare;
    private boolean hasBorder;

    private int size;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        prepareBitmap();
        invalidate();
    }

    public void setRound(boolean round) {
        this.isRound = round;

        invalidate();
    }

    public void setRoundSquare(boolean round) {
        this.isRoundSquare = round;

        invalidate();
    }

    public AvatarView(Context context) {
        super(context);
        paint.setAntiAlias(true);

        border = new Paint();
        border.setStyle(Paint.Style.STROKE);
        border.setAntiAlias(true);
        border.setColor(Color.BLACK);
        border.setStrokeWidth(scaler.scale(1));
    }

    @Override

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Taking the smaller side makes the avatar square. In a non-square view it sits at the
        // top-left.
        size = Math.min(w, h);

        rectF = new RectF(0,0,size, size);
        prepareBitmap();
        prepareBorderRectF();
    }

    // Scales the bitmap to cover the square view and crops it to the centre
    private void prepareBitmap() {
        if(bitmap == null || size == 0)
            return;
        // Scales by the bitmap's shorter side so the image covers the square, then crops the
        // overflow evenly. For example, a 200x100 bitmap in a 50 square is scaled by 0.5 to 100x50
        // and cut from x=25, y=0.
        float scale = size / (float)Math.min(bitmap.getWidth(), bitmap.getHeight());

        int w = Math.round(bitmap.getWidth() * scale);
        int h = Math.round(bitmap.getHeight() * scale);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);

        preparedBitmap = Bitmap.createBitmap(scaledBitmap, (w - size) / 2, (h - size) / 2,size , size);

        // CLAMP only acts past the bitmap's edge, which the shapes never reach because they fit
        // within the size-by-size square.
        paint.setShader(new BitmapShader(preparedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    private void prepareBorderRectF() {
        if (rectF != null) {
            borderRectF = new RectF(rectF);
            // A stroke straddles its path, so insetting by half the width keeps the whole border
            // inside the view instead of clipping it at the edges.
            borderRectF.left += border.getStrokeWidth() / 2;
            borderRectF.top += border.getStrokeWidth() / 2;
            borderRectF.right -= border.getStrokeWidth() / 2;
            borderRectF.bottom -= border.getStrokeWidth() / 2;
        }
    }



    @Override
    protected void onDraw(Canvas canvas) {
            if (bitmap != null) {
                if (isRound) {
                    canvas.drawOval(rectF, paint);
                    if (hasBorder)
                        canvas.drawOval(borderRectF, border);
                } else if (isRoundSquare) {
                    // Both corner axes use a fixed radius of 3 scaled units.
                    canvas.drawRoundRect(rectF, scaler.scale(3), scaler.scale(3), paint);
                    canvas.drawRoundRect(borderRectF, scaler.scale(3), scaler.scale(3), border);
                } else {
                    canvas.drawBitmap(preparedBitmap, 0, 0, null);
                    if (hasBorder)
                        canvas.drawRect(borderRectF, border);
                }
            }

    }
}
