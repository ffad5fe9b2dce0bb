package com.peldelix.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Keeps a small alpha snapshot of the layer's root, so a game can ask whether a touch falls on
 * something the layer drew. Updates run on the main thread; hitTest may be called from any thread
 * and reads the last finished snapshot.
 */
public class HitMask {

    /**
     * The snapshot is a quarter of the root's size in each direction.
     */
    private static final float SCALE = 0.25f;

    private final View root;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile Bitmap mask;
    private volatile int left, top;
    private boolean updateScheduled;
    private boolean updating;

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            updateScheduled = false;
            update();
        }
    };

    public HitMask(View root) {
        this.root = root;
    }

    /**
     * x and y are screen pixels. Outside the root, or before the first snapshot, nothing is hit.
     */
    public boolean hitTest(int x, int y) {
        Bitmap mask = this.mask;
        if (mask == null) {
            return false;
        }
        int maskX = (int) ((x - left) * SCALE);
        int maskY = (int) ((y - top) * SCALE);
        if (x < left || y < top || maskX >= mask.getWidth() || maskY >= mask.getHeight()) {
            return false;
        }
        return (mask.getPixel(maskX, maskY) >>> 24) != 0;
    }

    /**
     * Called after every draw of the root. Calls before the posted update runs are merged into it,
     * and the draw made by the update itself schedules nothing.
     */
    public void scheduleUpdate() {
        if (!updateScheduled && !updating) {
            updateScheduled = true;
            handler.post(update);
        }
    }

    /**
     * Draws the root into a new bitmap, so a hitTest running meanwhile keeps reading the old one.
     */
    private void update() {
        int width = (int) (root.getWidth() * SCALE);
        int height = (int) (root.getHeight() * SCALE);
        if (width == 0 || height == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(SCALE, SCALE);
        updating = true;
        root.draw(canvas);
        updating = false;

        int[] location = new int[2];
        root.getLocationOnScreen(location);
        left = location[0];
        top = location[1];
        mask = bitmap;
    }

    public void dispose() {
        handler.removeCallbacks(update);
        mask = null;
    }
}
