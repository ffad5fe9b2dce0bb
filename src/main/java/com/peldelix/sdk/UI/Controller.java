package com.peldelix.sdk.UI;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns the layer over the game's activity and the one Screen shown on it. All view work runs on
 * the main thread: post() queues there in call order, and the public methods that change views
 * post themselves when called from another thread.
 *
 * It is created inside Peldelix's constructor, so nothing here may call Peldelix.getInstance()
 * before that constructor has returned.
 */
public class Controller
{
    private Handler handler;
    private Activity activity;

    private LayerView layerView;
    /**
     * Non-null only when the popup window layer was enabled before the activity was added. It then
     * holds the screen and custom views, and layerView only reports size changes.
     */
    private LayerPopupWindow layerPopupWindow;
    /**
     * Whether layerView was created with its hit mask, read back by hitTest.
     */
    private boolean useHitMask;

    private volatile Screen screen;
    /**
     * Pages of the last screen the user closed, bottom to top, kept for VIEW_CURRENT.
     */
    private ArrayList<ContentView> restorableContent;
    private List<View> customViews = new CopyOnWriteArrayList<View>();

    private volatile int state = Peldelix.LAYER_STATE_MINIMAL;
    private List<Peldelix.OnLayerStateChangedListener> onLayerStateChangedListeners = new CopyOnWriteArrayList<Peldelix.OnLayerStateChangedListener>();

    public Controller()
    {
        // The caller may be a thread without a looper, so the main looper is named explicitly.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs the runnable on the main thread after everything posted before it. Works before any
     * activity is added.
     */
    public void post(Runnable runnable)
    {
        handler.post(runnable);
    }

    /**
     * Call on the main thread. Adding the same activity again does nothing. A new activity drops
     * the screen, the kept pages and the layers of the old one, because their views were built
     * with the old activity.
     */
    public void addToActivity(Activity activity)
    {
        if(activity == this.activity)
            return;

        if(this.activity != null)
        {
            Screen oldScreen = screen;
            if(oldScreen != null)
            {
                screen = null;
                oldScreen.onDispose();
            }
            destroyRestorableContent();
            customViews.clear();

            layerView.removeSelf();
            if(layerPopupWindow != null)
                layerPopupWindow.removeSelf();

            setState(Peldelix.LAYER_STATE_MINIMAL);
        }

        this.activity = activity;

        // LayerView reads the same setting in its constructor.
        useHitMask = Configuration.getInstance().isUseHitMask();
        layerView = new LayerView(activity);
        layerPopupWindow = Configuration.getInstance().isUsePopupWindowLayer() ? new LayerPopupWindow(activity) : null;
    }

    public Activity getActivity()
    {
        return activity;
    }

    /**
     * Pushes the page on the open screen, or opens a new screen with it. A new screen discards the
     * pages kept from the last one: only VIEW_CURRENT brings those back.
     */
    public void showContentView(final ContentView contentView)
    {
        if(!isMainThread())
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    showContentView(contentView);
                }
            });
            return;
        }

        // Without an activity there is nothing to show the page on.
        if(activity == null)
            return;

        if(screen == null)
        {
            destroyRestorableContent();
            openScreen();
        }

        screen.addContentView(contentView);
    }

    public boolean canRestore()
    {
        return screen == null && activity != null && restorableContent != null && !restorableContent.isEmpty();
    }

    /**
     * Opens a new screen with the pages kept when the user last closed one. Call on the main
     * thread, after canRestore().
     */
    public void restoreScreen()
    {
        ArrayList<ContentView> content = restorableContent;
        restorableContent = null;

        openScreen();

        for(ContentView contentView : content)
        {
            ((ViewGroup)contentView.getParent()).removeView(contentView);
            screen.addContentView(contentView);
            // Pages added back to back restart the slide, and only the last one is handed the
            // screen when it ends, so every page gets it here.
            contentView.setScreen(screen);
        }
    }

    /**
     * Closes the screen with its animation. With hide true its pages are kept for VIEW_CURRENT,
     * otherwise they are destroyed.
     */
    public void close(final boolean hide)
    {
        runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(screen != null)
                    screen.close(hide);
            }
        });
    }

    /**
     * Back handling. Returns at once whether back was used: a custom view or a screen page is
     * taken down (the view work may run later on the main thread). False means nothing is open
     * and the game should handle back itself.
     */
    public boolean removeContentView()
    {
        boolean consumed = screen != null || !customViews.isEmpty();

        if(consumed)
        {
            runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(!customViews.isEmpty())
                        removeCustomView(customViews.get(customViews.size() - 1));
                    else if(screen != null)
                        screen.removeContentView();
                }
            });
        }

        return consumed;
    }

    /**
     * Called by the screen when its close animation ends. A second call for the same screen, or a
     * call for a screen already replaced, is ignored.
     */
    public void removeScreen(Screen screen, boolean hide)
    {
        if(screen != this.screen)
            return;

        this.screen = null;

        // Custom views belong to the pages, so they go with the screen.
        for(View view : customViews)
            getLayer().removeView(view);
        customViews.clear();

        getLayer().removeView(screen.root);
        if(layerPopupWindow != null)
            layerPopupWindow.removeSelf();

        if(hide)
        {
            restorableContent = screen.extractContent();
        }
        else
        {
            screen.onDispose();
            restorableContent = null;
        }

        setState(Peldelix.LAYER_STATE_MINIMAL);
    }

    /**
     * The popup layer dismisses itself on back or an outside touch. What it held is then taken
     * down at once, the screen as if the user had closed it.
     */
    void onLayerPopupWindowDismissed()
    {
        if(screen != null)
            removeScreen(screen, true);

        for(View view : customViews)
            getLayer().removeView(view);
        customViews.clear();
    }

    public void onNetworkStateChanged(boolean connected)
    {
        if(screen != null)
            screen.onNetworkStateChanged(connected);
    }

    /**
     * Safe from any thread. With the hit mask, the answer is what was last drawn at that point;
     * without it, any open screen covers the whole window.
     */
    public boolean hitTest(int x, int y)
    {
        LayerView layerView = this.layerView;

        // LayerView has a mask only while its root is attached and only if it was built with one.
        // A popup layer draws outside it, so the mask would miss its screen.
        if(useHitMask && layerPopupWindow == null && layerView != null && layerView.root.isAttachedToWindow())
            return layerView.hitTest(x, y);

        return state != Peldelix.LAYER_STATE_MINIMAL;
    }

    /**
     * True for the root of our layer, so a screenshot can leave it out.
     */
    public boolean isOurLayerView(View view)
    {
        return layerView != null && view == layerView.root;
    }

    /**
     * Re-fits the popup layer to the window, e.g. after the soft keyboard changed its size.
     */
    public void invalidateLayerPopupWindow()
    {
        if(layerPopupWindow != null && (screen != null || !customViews.isEmpty()))
            layerPopupWindow.invalidate();
    }

    /**
     * Shows a full-screen view above the screen, e.g. an image viewer. Back removes the newest one
     * first.
     */
    public void addCustomView(final View view)
    {
        runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(activity == null)
                    return;

                customViews.add(view);
                getLayer().addView(view);
                if(layerPopupWindow != null)
                    layerPopupWindow.invalidate();
            }
        });
    }

    public void removeCustomView(final View view)
    {
        runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(customViews.remove(view))
                    getLayer().removeView(view);
                if(layerPopupWindow != null && screen == null && customViews.isEmpty())
                    layerPopupWindow.removeSelf();
            }
        });
    }

    public void addOnLayerStateChangedListener(Peldelix.OnLayerStateChangedListener listener)
    {
        onLayerStateChangedListeners.add(listener);
    }

    public void removeOnLayerStateChangedListener(Peldelix.OnLayerStateChangedListener listener)
    {
        onLayerStateChangedListeners.remove(listener);
    }

    private void openScreen()
    {
        screen = new Screen(activity);
        // Without these params the dimmed background would shrink to the panel.
        screen.root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        getLayer().addView(screen.root);
        if(layerPopupWindow != null)
            layerPopupWindow.invalidate();

        setState(Peldelix.LAYER_STATE_FULL_SCREEN);
    }

    private void destroyRestorableContent()
    {
        if(restorableContent != null)
        {
            for(ContentView contentView : restorableContent)
                contentView.onDestroy();
            restorableContent = null;
        }
    }

    private Layer getLayer()
    {
        return layerPopupWindow != null ? layerPopupWindow : layerView;
    }

    private void setState(int state)
    {
        int previousState = this.state;
        if(state == previousState)
            return;

        this.state = state;

        Bus.getInstance().fireEvent(state == Peldelix.LAYER_STATE_MINIMAL ? Event.Type.SOCIAL_BAR_CLOSE : Event.Type.SOCIAL_BAR_OPEN);
        for(Peldelix.OnLayerStateChangedListener listener : onLayerStateChangedListeners)
            listener.onLayerStateChanged(previousState, state);
    }

    private boolean isMainThread()
    {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void runOnMainThread(Runnable runnable)
    {
        if(isMainThread())
            runnable.run();
        else
            post(runnable);
    }
}
