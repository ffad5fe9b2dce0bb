package com.peldelix.sdk.UI;

import android.view.View;

/**
 * Parent of everything the controller shows over the game: screens and custom views. LayerView
 * lives inside the activity's content, LayerPopupWindow in a popup window of its own.
 */
public abstract class Layer
{
    public abstract void removeSelf();

    public abstract void addView(View view);

    public abstract void addView(View view, int index);

    public abstract void removeView(View view);
}
