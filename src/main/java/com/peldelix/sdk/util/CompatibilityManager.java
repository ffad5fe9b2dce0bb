package com.peldelix.sdk.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Calls that differ between Android versions.
 */
public class CompatibilityManager {

    /**
     * View.setBackground exists from API 16; older releases use setBackgroundDrawable.
     */
    @SuppressWarnings("deprecation")
    public static void viewSetBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
