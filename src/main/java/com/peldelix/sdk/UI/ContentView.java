package com.peldelix.sdk.UI;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.components.LoadingIndicator;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.operation.OperationHandler;

import java.util.Locale;

/**
 * One page of a Screen. Static views fill a vertical column in the order they are added, and the
 * loading overlay covers the whole page above everything else.
 */
public abstract class ContentView extends RelativeLayout
{
    private static final int SIZE_LOADING_INDICATOR = 48;

    protected Session session = Session.getInstance();
    protected OperationHandler operationHandler = OperationHandler.getInstance();

    private Screen screen;
    /**
     * Never null, because Screen hands the title straight to its header text.
     */
    private String title = "";
    /**
     * Lower pages are paused when covered and again when the screen is hidden, so resume and
     * pause run their hooks only on a change.
     */
    private boolean resumed;

    private Utilities.Scaler scaler;
    private LinearLayout staticViews;
    private FrameLayout loadingView;

    public ContentView(Context context)
    {
        super(context);

        scaler = new Utilities.Scaler(context);

        staticViews = new LinearLayout(context);
        staticViews.setOrientation(LinearLayout.VERTICAL);
        staticViews.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(staticViews);

        // Clickable, so touches on a loading page stop at the overlay.
        loadingView = new FrameLayout(context);
        loadingView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView.setBackgroundColor(0x33000000);
        loadingView.setClickable(true);
        loadingView.setVisibility(View.GONE);
        addView(loadingView);

        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(scale(SIZE_LOADING_INDICATOR), scale(SIZE_LOADING_INDICATOR));
        indicatorParams.gravity = Gravity.CENTER;
        LoadingIndicator indicator = new LoadingIndicator(context);
        indicator.setLayoutParams(indicatorParams);
        loadingView.addView(indicator);
    }

    public void setTitle(String title)
    {
        this.title = title;

        if(screen != null)
            screen.onTitleChanged(this, title);
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * Screen calls this once the page is in place, and never sets the title of a new page itself,
     * so the current title is handed over here.
     */
    public void setScreen(Screen screen)
    {
        this.screen = screen;

        screen.onTitleChanged(this, title);
    }

    void resume()
    {
        if(!resumed)
        {
            resumed = true;
            onResume();
            Bus.getInstance().fireEvent(Event.Type.CONTENT_OPEN, getNameForAnalytics());
        }
    }

    void pause()
    {
        if(resumed)
        {
            resumed = false;
            onPause();
            Bus.getInstance().fireEvent(Event.Type.CONTENT_CLOSE, getNameForAnalytics());
        }
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onDestroy()
    {
    }

    public void onNetworkStateChanged(boolean connected)
    {
    }

    /**
     * Views a subclass adds later with addView would cover the overlay, so it is brought to the
     * front each time it is shown.
     */
    public void setLoading(boolean loading)
    {
        if(loading)
        {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();
        }
        else
        {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Children take LinearLayout.LayoutParams; a height of 0 with weight 1 takes the space the
     * others leave.
     */
    public void addStaticView(View view)
    {
        staticViews.addView(view);
    }

    /**
     * Pushes a page on this page's screen. A page not on a screen yet opens one through the
     * controller.
     */
    public void next(ContentView contentView)
    {
        if(screen != null)
            screen.addContentView(contentView);
        else
            Peldelix.getController().showContentView(contentView);
    }

    /**
     * Pops the top page, or closes the screen when it is the last one.
     */
    protected void previous()
    {
        if(screen != null)
            screen.removeContentView();
    }

    protected int scale(int value)
    {
        return scaler.scale(value);
    }

    /**
     * Page name sent with CONTENT_OPEN and CONTENT_CLOSE, e.g. "activities".
     */
    protected String getNameForAnalytics()
    {
        return getClass().getSimpleName().toLowerCase(Locale.US);
    }
}
