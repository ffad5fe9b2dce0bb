/*
 * Adds a full-size RelativeLayout over the activity's content and runs view changes on it through
 * root.post. Posted additions and removals run later on the UI thread, in the order they were
 * posted. The inner RelativeLayout ties a HitMask to its window attachment: the mask is created on
 * attach when configuration enables it, asked to update after each draw, and disposed on detach.
 * Each size change of the layer asks the controller to invalidate the popup window layer.
 */
package com.peldelix.sdk.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.HitMask;

public class LayerView extends Layer
{
    RelativeLayout root;
    private HitMask hitMask;
    private boolean useHitMask;

    public LayerView(Activity a)
    {
        // Read before root is added: added to an attached window, it attaches at once.
        useHitMask = Configuration.getInstance().isUseHitMask();
        root = new RelativeLayout(a);
        // ViewGroups skip draw() by default; clearing this flag makes the draw override below run
        // on every frame.
        root.setWillNotDraw(false);
        a.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void removeSelf()
    {
        root.post(new Runnable()
        {
            @Override
            public void run()
            {
                ((ViewGroup)root.getParent()).removeView(root);
            }
        });
    }

    @Override
    public void addView(final View view)
    {
        root.post(new Runnable()
        {
            @Override
            public void run()
            {
                root.addView(view);
            }
        });
    }

    @Override
    public void addView(final View view, final int index)
    {
        root.post(new Runnable()
        {
            @Override
            public void run()
            {
                root.addView(view, index);
            }
        });
    }

    @Override
    public void removeView(final View view)
    {
        root.post(new Runnable()
        {
            @Override
            public void run()
            {
                root.removeView(view);
            }
        });
    }
    
    public boolean hitTest(int x, int y)
    {
        // This delegates to the mask built in onAttachedToWindow, which only exists while the
        // layer is attached and the configuration flag is on.
        return hitMask.hitTest(x, y);
    }

    public class RelativeLayout extends android.widget.RelativeLayout
    {
        public RelativeLayout(Context context)
        {
            super(context);
        }

        @Override
        protected void onAttachedToWindow()
        {
            super.onAttachedToWindow();

            if(useHitMask)
                hitMask = new HitMask(this);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            // Every size change of the layer makes the controller refresh the popup window layer.
            Peldelix.getController().invalidateLayerPopupWindow();
        }

        @Override
        protected void onDetachedFromWindow()
        {
            super.onDetachedFromWindow();

            // The check covers both a disabled mask and a second detach.
            if(hitMask != null)
            {
                hitMask.dispose();
                hitMask = null;
            }
        }

        @Override
        public void draw(Canvas canvas)
        {
            super.draw(canvas);

            // Each completed draw asks the mask for an update, so it follows what is on screen.
            if(hitMask != null)
                hitMask.scheduleUpdate();
        }
    }
}
