/*
 * Builds the heart shape on every draw from the view's current size and padding, so it follows
 * layout changes without extra work. setLiked stores the flag and invalidates, and the next onDraw
 * picks the paint style and colour from it.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.peldelix.sdk.Utilities;

/**
 * Heart drawn inside the padding: filled red when liked, a brown outline otherwise. Clicking does
 * not change it; the owner calls setLiked when the like status changes.
 */
public class Like extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    private boolean liked;

    public Like(Context context) {
        super(context);

        // The stroke width only shows in outline mode, since a filled heart ignores it.
        paint.setStrokeWidth(new Utilities.Scaler(context).scale(1.5f));
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float centre = left + width / 2;

        // The Path field is reused across draws, so it is emptied before the new outline is added.
        path.reset();
        // Four cubic curves run from the notch on the centre line, round the left lobe to the tip
        // and back round the right lobe. With a 100 by 100 content box and no padding, the notch
        // is at (50, 30), the lobes are widest at y 35 and the tip is at (50, 100).
        path.moveTo(centre, top + height * .3f);
        path.cubicTo(centre, top, left, top, left, top + height * .35f);
        path.cubicTo(left, top + height * .65f, centre, top + height * .8f, centre, top + height);
        path.cubicTo(centre, top + height * .8f, left + width, top + height * .65f, left + width, top + height * .35f);
        path.cubicTo(left + width, top, centre, top, centre, top + height * .3f);
        path.close();

        paint.setStyle(liked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(liked ? 0xFFD0343A : 0xFF786950);
        canvas.drawPath(path, paint);
    }
}
