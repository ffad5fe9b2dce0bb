/*
 * Hosts layer views in a full-screen RelativeLayout that is shown through a focusable PopupWindow
 * over a translucent dark backdrop. Views are added to and removed from that root directly.
 * invalidate shows the window anchored to the activity's decor view and fits it to the visible
 * display frame. Every dismissal, whether from removeSelf or from the user, is reported to the
 * controller's onLayerPopupWindowDismissed.
 */
package com.peldelix.sdk.UI;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.peldelix.sdk.Peldelix;

public class LayerPopupWindow extends Layer
{
    private RelativeLayout root;
    private PopupWindow popupWindow;
    private Activity activity;

    public LayerPopupWindow(Activity a)
    {
        activity = a;
        root = new RelativeLayout(a);
        // The last argument makes the window focusable, so it receives key events such as back
        // while it is shown.
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setTouchInterceptor(null);

        // A non-null background drawable is what lets a PopupWindow dismiss on an outside touch or
        // the back key on older Android releases; here it also dims the screen with
        // half-transparent black.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x88000000));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // This runs for every dismissal: an explicit removeSelf, an outside touch or the
                // back key.
                Peldelix.getController().onLayerPopupWindowDismissed();
            }
        });
    }

    @Override
    public void removeSelf()
    {
        popupWindow.dismiss();
    }

    @Override
    public void addView(View view)
    {
        root.addView(view);
    }

    @Override
    public void addView(View view, int index)
    {
        root.addView(view, index);
    }

    @Override
    public void removeView(View view)
    {
        root.removeView(view);
    }

    void invalidate()
    {
        View decorRoot = activity.getWindow().getDecorView().getRootView();

        Rect frame = new Rect();
        // The frame is the part of the window not covered by system bars such as the status bar.
        decorRoot.getWindowVisibleDisplayFrame(frame);

        popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
        popupWindow.showAsDropDown(decorRoot);
        // showAsDropDown positions the window relative to the anchor; update then moves and
        // resizes it to match the visible frame exactly.
        popupWindow.update(frame.left, frame.top, frame.width(), frame.height());

    }
}
