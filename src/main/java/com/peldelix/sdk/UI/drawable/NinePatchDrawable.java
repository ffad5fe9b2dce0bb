/*
 * Builds nine-patch drawables from Base64 text or from an asset image and draws them through an
 * offscreen bitmap. The static factories share one decode options object and its 16 KB temp
 * buffer, and both are synchronized on the class. draw renders the parent nine-patch at the origin
 * of a cached bitmap sized to the current bounds, then copies that bitmap onto the real canvas.
 */
package com.peldelix.sdk.UI.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Base64;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.util.Log;

public class NinePatchDrawable extends android.graphics.drawable.NinePatchDrawable
{
    private static byte[] tempStorage = new byte[16384];
    private static BitmapFactory.Options options;

    private Bitmap bitmap;
    private Rect bounds;
    private Canvas canvas;

    /**
     * Size of the cached bitmap; both start at 0, so the first draw with a non-empty size creates
     * it.
     */
    private int currentWidth, currentHeight;

    public static synchronized NinePatchDrawable createFromString(Resources resources, String encoded)
    {
        if(options == null)
        {
            options = new BitmapFactory.Options();
            options.inTempStorage = tempStorage;
        }

        byte[] buffer = Base64.decode(encoded, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
        bitmap.setDensity(480);
        // The nine-patch chunk is read from the decoded bitmap itself rather than supplied
        // separately.
        byte[] chunk = bitmap.getNinePatchChunk();

        return new NinePatchDrawable(resources, bitmap, chunk);
    }

    public static synchronized NinePatchDrawable createFromAsset(Resources resources, String assetName)
    {
        if(options == null)
        {
            options = new BitmapFactory.Options();
            options.inTempStorage = tempStorage;
        }

        Bitmap bitmap = Utilities.getBitmapFromAsset(assetName);
        bitmap.setDensity(480);
        byte[] chunk = bitmap.getNinePatchChunk();

        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(resources, bitmap, chunk);
        // Only drawables made from assets get bitmap filtering, which smooths scaling.
        ninePatchDrawable.setFilterBitmap(true);

        return ninePatchDrawable;
    }

    private NinePatchDrawable(Resources res, Bitmap bitmap, byte[] chunk)
    {
        // An empty padding rect and no source name are passed to the parent.
        super(res, bitmap, chunk, new Rect(), null);
    }

    @Override
    public void draw(Canvas canvas)
    {
        try
        {
            // copyBounds returns a new Rect, so originalBounds stays valid after setBounds below
            // changes the live bounds.
            Rect originalBounds = copyBounds();

            int width = originalBounds.right - originalBounds.left;
            int height = originalBounds.bottom - originalBounds.top;

            // Render the nine-patch into an offscreen bitmap, recreated only when the size changes
            if (width != currentWidth || height != currentHeight)
            {
                currentWidth = width;
                currentHeight = height;

                bitmap = Bitmap.createBitmap(currentWidth, currentHeight, Bitmap.Config.ARGB_8888);
                this.canvas = new Canvas(bitmap);
                this.bounds = new Rect(0, 0, currentWidth, currentHeight);
            }

            // The offscreen bitmap is cleared, and bounds are moved to the offscreen rect so the
            // parent draws at its origin, then restored before the copy. Both rects have the same
            // size, so the blit is 1:1.
            bitmap.eraseColor(Color.TRANSPARENT);
            setBounds(this.bounds);
            super.draw(this.canvas);
            setBounds(originalBounds);

            canvas.drawBitmap(bitmap, this.bounds, originalBounds, getPaint());
        }
        catch (Exception e)
        {
            // Any exception, for example from an empty bounds size, is logged and that draw is
            // skipped.
            Log.e("NinePatchDrawable", e.getMessage(), e);
        }
    }
}
