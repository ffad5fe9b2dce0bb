/*
 * Builds a modal, centered panel over a dimmed full-screen backdrop and keeps a horizontal strip
 * of ContentView pages inside it, with the last child as the visible page. The constructor lays
 * out the backdrop, a touch-eating view, the framed panel, its header and the content strip, then
 * plays an opening animation. close plays the reverse and hands the screen to the controller's
 * removeScreen when it ends. addContentView slides the strip left onto a new page,
 * removeContentViews slides it right and destroys the popped pages, and updatePosition turns the
 * child count into a negative left margin. The animatingContent and removing flags block touches
 * and overlapping pops while a slide or a close runs.
 */
package com.peldelix.sdk.UI;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peldelix.sdk.Colors;
import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.components.AssetButton;
import com.peldelix.sdk.UI.components.AssetDrawable;
import com.peldelix.sdk.UI.components.MultiTextView;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.util.CompatibilityManager;
import com.peldelix.sdk.util.TypefaceManager;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class Screen implements View.OnClickListener
{
    /**
     * These ids serve both as view identities inside the RelativeLayouts and as the keys onClick
     * switches on.
     */
    private static final int ID_HEADER = 1, ID_CONTENT = 2, ID_BACK = 3, ID_CLOSE = 5;
    private static final int DURATION_ANIMATION = 333;
    /**
     * Sizes are in unscaled units that scaler.scale converts for the device.
     */
    private static final int SIZE_SCREEN_WIDTH = 294, SIZE_SCREEN_HEIGHT = 468;
    /**
     * Border widths are measured in pixels of the background image, whose full width the
     * constructor's inner-border math takes as 1200.
     */
    private static final int SIZE_BACKGROUND_LEFT_BORDER = 32, SIZE_BACKGROUND_RIGHT_BORDER = 34;
    private static final int SIZE_BACKGROUND_TOP_PADDING = 20, SIZE_CONTENT_BOTTOM_PADDING = 19;
    private static final int SIZE_HEADER_BUTTON_WIDTH = 33, SIZE_HEADER_BUTTON_HEIGHT = 38;
    private static final int SIZE_HEADER_BUTTON_TOP_MARGIN = 3, SIZE_HEADER_BUTTON_WANDER = 8;

    /**
     * The opening animation's endpoints are stored so that close can build the exact reverse by
     * swapping each from and to.
     */
    private float alphaFrom, alphaTo;
    private float scaleXFrom, scaleXTo, scaleYFrom, scaleYTo, scalePivotX, scalePivotY;
    private float translateXFrom, translateXTo, translateYFrom, translateYTo;

    FrameLayout root;
    private Utilities.Scaler scaler;
    private RelativeLayout screen;
    private LinearLayout content;
    private RelativeLayout header;
    private AssetButton backButton;
    private Title title;
    private AssetButton closeButton;
    private View background;

    /**
     * While true, the content strip swallows every touch so that half-slid pages cannot be tapped.
     */
    private boolean animatingContent;
    /**
     * This is the width of one page, which is the panel's inner width set at the end of the
     * constructor.
     */
    private int width;
    /**
     * This is set during a close or a page pop; removeContentViews ignores calls while it is set.
     */
    private boolean removing;

    public Screen(Activity a)
    {
        scaler = new Utilities.Scaler(a);

        root = new FrameLayout(a);

        //define the background
        background = new View(a){
            // Only the first touch on the backdrop triggers close, so the screen is closed once;
            // later events are still consumed.
            private boolean listen = true;

            @Override
            public boolean dispatchTouchEvent(MotionEvent event)
            {
                if(listen)
                {
                    listen = false;
                    close(true);
                }

                // Returning true consumes every touch, so nothing underneath the screen receives
                // it.
                return true;
            }
        };
        background.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        background.setBackgroundColor(0xcc000000);
        root.addView(background);

        //a view for eating touches which didn't hit the screen
        FrameLayout.LayoutParams parameters = new FrameLayout.LayoutParams(scaler.scale(SIZE_SCREEN_WIDTH), scaler.scale(SIZE_SCREEN_HEIGHT));
        parameters.gravity = Gravity.CENTER;
        View view = new View(a){
            @Override
            public boolean dispatchTouchEvent(MotionEvent event)
            {
                return true;
            }
        };
        view.setLayoutParams(parameters);
        root.addView(view);

        //screen background
        int width = scaler.scale(310);
        int height = scaler.scale(SIZE_SCREEN_HEIGHT);
        parameters = new FrameLayout.LayoutParams(width, height);
        parameters.gravity = Gravity.CENTER;
        AssetDrawable drawable = new AssetDrawable("/com/peldelix/sdk/assets/background.png");
        drawable.setPadding(scaler.scale(8), scaler.scale(SIZE_BACKGROUND_TOP_PADDING), scaler.scale(8), 0);
        screen = new RelativeLayout(a);
        screen.setLayoutParams(parameters);
        CompatibilityManager.viewSetBackground(screen, drawable);
        root.addView(screen);

        //header
        RelativeLayout.LayoutParams parameters2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scaler.scale(48));
        header = new RelativeLayout(a);
        header.setId(ID_HEADER);
        header.setLayoutParams(parameters2);

        //header back button
        parameters2 = new RelativeLayout.LayoutParams(scaler.scale(SIZE_HEADER_BUTTON_WIDTH), scaler.scale(SIZE_HEADER_BUTTON_HEIGHT));
        parameters2.topMargin = scaler.scale(SIZE_HEADER_BUTTON_TOP_MARGIN);
        parameters2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton = new AssetButton(a, "/com/peldelix/sdk/assets/backButtonNormal.png", "/com/peldelix/sdk/assets/backButtonPressed.png");
        backButton.setId(ID_BACK);
        backButton.setLayoutParams(parameters2);
        backButton.setContentDescription("Navigation Button");
        backButton.setOnClickListener(this);
        header.addView(backButton);

        //title
        parameters2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        parameters2.topMargin = scaler.scale(2);
        parameters2.leftMargin = scaler.scale(SIZE_HEADER_BUTTON_WIDTH);
        parameters2.rightMargin = scaler.scale(SIZE_HEADER_BUTTON_WIDTH);
        title = new Title(a);
        title.setLayoutParams(parameters2);
        title.setGravity(Gravity.CENTER);
        title.setMaxLines(1);
        header.addView(title);

        //close button
        parameters2 = new RelativeLayout.LayoutParams(scaler.scale(SIZE_HEADER_BUTTON_WIDTH), scaler.scale(SIZE_HEADER_BUTTON_HEIGHT));
        parameters2.topMargin = scaler.scale(SIZE_HEADER_BUTTON_TOP_MARGIN);
        parameters2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton = new AssetButton(a, "/com/peldelix/sdk/assets/closeButtonNormal.png", "/com/peldelix/sdk/assets/closeButtonPressed.png");
        closeButton.setId(ID_CLOSE);
        closeButton.setLayoutParams(parameters2);
        closeButton.setContentDescription("Close Button");
        closeButton.setOnClickListener(this);
        header.addView(closeButton);

        parameters2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        parameters2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The content frame starts 28 units below the top padding (48 for the header minus 20 for
        // the padding), so its top edge runs under the lower part of the header.
        parameters2.topMargin = scaler.scale(48 - SIZE_BACKGROUND_TOP_PADDING);
        //inner borders of the background image, scaled from its 1200 pixel width
        int side = (width - scaler.scale(8) * 2);
        int innerLeft = (scaler.scale(8) + side * SIZE_BACKGROUND_LEFT_BORDER / 1200);
        int innerRight = (side * SIZE_BACKGROUND_RIGHT_BORDER / 1200 + scaler.scale(8));

        FrameLayout contentFrame = new FrameLayout(a);
        contentFrame.setLayoutParams(parameters2);
        contentFrame.setPadding(innerLeft, 0, innerRight, scaler.scale(SIZE_CONTENT_BOTTOM_PADDING));

        //content
        parameters = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        content = new LinearLayout(a){
            @Override
            public boolean dispatchTouchEvent(MotionEvent me)
            {
                if(animatingContent)
                    return true;
                else
                    return super.dispatchTouchEvent(me);
            }
        };
        content.setId(ID_CONTENT);
        content.setLayoutParams(parameters);
        // Each page gets a fixed width, so page i starts at i*width; updatePosition shifts the
        // strip so that only the last page shows.
        content.setOrientation(LinearLayout.HORIZONTAL);
        contentFrame.addView(content);
        // contentFrame is added before header so the header draws on top of sliding content.
        screen.addView(contentFrame);
        screen.addView(header);

        // One page is the inner width; at scale 1 that is 310 - 15 - 16 = 279.
        this.width = width - innerLeft - innerRight;

        //animations
        alphaFrom = 0f; alphaTo = 1f;
        AlphaAnimation alphaAnimation = new AlphaAnimation(alphaFrom, alphaTo);
        alphaAnimation.setDuration(DURATION_ANIMATION);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.setFillAfter(true);

        scaleXFrom = .5f; scaleXTo = 1.0f; scaleYFrom = .5f; scaleYTo = 1f;
        // The pivot is in absolute pixels: half of the local panel width across and 2 pixels from
        // the top, so the panel grows out from its top center.
        scalePivotX = width / 2; scalePivotY = 2;
        ScaleAnimation scaleAnimation = new ScaleAnimation(scaleXFrom, scaleXTo, scaleYFrom, scaleYTo, scalePivotX, scalePivotY);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());

        // The Y offset is relative to the panel's own height, so the panel starts a quarter of its
        // height lower and rises into place.
        translateXFrom = 0.0f; translateXTo = 0.0f; translateYFrom = .25f; translateYTo = 0.0f;
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, translateXFrom, TranslateAnimation.RELATIVE_TO_SELF, translateXTo, TranslateAnimation.RELATIVE_TO_SELF, translateYFrom, TranslateAnimation.RELATIVE_TO_SELF, translateYTo);

        // Passing false lets each child keep its own interpolator, while the set's duration
        // applies to all three; fillAfter holds the final state.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setDuration(DURATION_ANIMATION);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);

        //apply
        background.startAnimation(alphaAnimation);
        screen.startAnimation(animationSet);
    }

    public void onTitleChanged(ContentView contentView, String title)
    {
        // Only the visible page, the last child, may set the title; title changes from the paused
        // pages beneath it are ignored.
        if(contentView == content.getChildAt(content.getChildCount() - 1))
        {
            this.title.clear();
            this.title.addText(title, TypefaceManager.getTypeface("DEFAULT_FONT"), scaler.scaleText(Colors.TXT_TITLE_FONT_SIZE), Colors.TXT_TITLE_FONT_COLOR, Colors.TXT_TITLE_BORDER_COLOR, scaler.scale(2.5f), 0, scaler.scale(1));
            this.title.fadeIn(128);
        }
    }

    public void onNetworkStateChanged(boolean connected)
    {
        int count = content.getChildCount();
        // Every page receives the network state, whether paused or active.
        for(int i = 0; i < count; ++i)
            ((ContentView)content.getChildAt(i)).onNetworkStateChanged(connected);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        switch(id)
        {
            case ID_BACK:
                Peldelix.getController().removeContentView();
                break;
            case ID_CLOSE:
                close(true);
                break;
        }
    }

    /**
     * hide is only passed through to removeScreen. The exit set reverses each opening animation
     * but does not fill after, so the final state is left to the controller's removal.
     */
    protected void close(final boolean hide)
    {
        //animations
        AlphaAnimation alphaAnimation = new AlphaAnimation(alphaTo, alphaFrom);
        alphaAnimation.setDuration(DURATION_ANIMATION);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        ScaleAnimation scaleAnimation = new ScaleAnimation(scaleXTo, scaleXFrom, scaleYTo, scaleYFrom, scalePivotX, scalePivotY);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());

        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, translateXTo, TranslateAnimation.RELATIVE_TO_SELF, translateXFrom, TranslateAnimation.RELATIVE_TO_SELF, translateYTo, TranslateAnimation.RELATIVE_TO_SELF, translateYFrom);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setDuration(DURATION_ANIMATION);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);

        InputMethodManager imm = (InputMethodManager)root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden before the panel animates away.
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);

        // Setting this flag blocks page pops from the back button while the exit runs; it is
        // cleared only after removeScreen returns.
        removing = true;

        //apply
        background.startAnimation(alphaAnimation);
        screen.startAnimation(animationSet);

        animationSet.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The controller removes this screen once the exit animation has finished.
                Peldelix.getController().removeScreen(Screen.this, hide);
                removing = false;
            }
        });
    }

    public void onDispose()
    {
        int count = content.getChildCount();
        // The loop walks from the top page down. Only the top page was resumed, so it alone is
        // paused before each page's onDestroy.
        for(int i = count - 1; i >= 0; --i)
        {
            ContentView cv = (ContentView)content.getChildAt(i);
            if(i == count - 1)
                cv.pause();
            cv.onDestroy();
        }
    }

    public void addContentView(final ContentView contentView)
    {
        InputMethodManager imm = (InputMethodManager)root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);

        //delete old one
        if(content.getChildCount() >= 20)
        {
            ((ContentView)content.getChildAt(0)).onDestroy();
            content.removeViewAt(0);
            updatePosition(); //immediate and there will be a redraw
        }
        //add new one
        contentView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        content.addView(contentView);

        // For the first page there is no slide: the strip is placed at once and the page is bound
        // and resumed.
        if(content.getChildCount() == 1)
        {
            updatePosition(); //immediate, there will be a redraw
            contentView.setScreen(this);
            contentView.resume();
        }
        else
        {
            ((ContentView)content.getChildAt(content.getChildCount() - 2)).pause();

            animatingContent = true;
            // The strip slides one page width to the left; fillAfter holds that offset until
            // onAnimationEnd turns it into a margin.
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -width, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setFillAfter(true);
            animation.setDuration(128);
            animation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    animatingContent = false;
                    // The new margin takes over the offset the filled animation was holding, so
                    // clearing the animation next leaves the new page in place.
                    updatePosition(); //requires redraw
                    content.clearAnimation(); //does not require redraw
                    contentView.setScreen(Screen.this);
                    contentView.resume();
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
            content.startAnimation(animation);
            // The title fades out over half the slide, 64 ms.
            title.fadeOut(animation.getDuration() / 2);
        }

        // The back button shows only when there is a page beneath to return to.
        backButton.setVisibility(content.getChildCount() > 1 ? View.VISIBLE : View.GONE);
    }

    public void removeContentView()
    {
        // This pops a single page; with only one page left, it closes the whole screen instead.
        removeContentViews(1);
    }

    public void removeContentViews(final int count)
    {
        InputMethodManager imm = (InputMethodManager)root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);

        // A call made while a pop or a close is running is dropped, not queued.
        if(!removing)
        {
            // Popping as many pages as exist, or more, closes the whole screen; for example, count
            // 1 with one page.
            if(content.getChildCount() <= count)
            {
                close(true);
                //something else (root or peldelix) has to clear us
            }
            else
            {
                removing = true;
                animatingContent = true;
                // The strip slides right by count page widths over count*128 ms; for example,
                // count 2 at width 279 moves 558 pixels in 256 ms.
                TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, width * count, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setFillAfter(true);
                animation.setDuration(count * 128);
                animation.setAnimationListener(new Animation.AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        animatingContent = false;

                        // Each pass takes the current top page, removes it from the strip, then
                        // pauses and destroys it, so the count topmost pages go.
                        for(int i = 0; i < count; ++i)
                        {
                            ContentView cv = ((ContentView)content.getChildAt(content.getChildCount() - 1));
                            content.removeViewAt(content.getChildCount() - 1);
                            cv.pause();
                            cv.onDestroy();
                        }

                        // The page now on top is resumed, and the title is rebuilt from its
                        // getTitle, because pages beneath could not set it while hidden.
                        ContentView previous = ((ContentView)content.getChildAt(content.getChildCount() - 1));
                        previous.resume();
                        backButton.setVisibility(content.getChildCount() > 1 ? View.VISIBLE : View.GONE);
                        updatePosition();
                        content.clearAnimation();
                        title.clear();
                        title.addText(previous.getTitle(), TypefaceManager.getTypeface("DEFAULT_FONT"), scaler.scaleText(Colors.TXT_TITLE_FONT_SIZE), Colors.TXT_TITLE_FONT_COLOR, Colors.TXT_TITLE_BORDER_COLOR, scaler.scale(2.5f), 0, scaler.scale(1));
                        title.fadeIn(128);

                        removing = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
                content.startAnimation(animation);
                // Unlike addContentView, the title fade lasts the whole slide.
                title.fadeOut(animation.getDuration());
            }
        }
    }

    public ArrayList<ContentView> extractContent()
    {
        // Every page is paused and returned in strip order, bottom page first; the pages are not
        // removed from the strip here.
        ArrayList<ContentView> list = new ArrayList<ContentView>();

        int count = content.getChildCount();
        for(int i = 0; i < count; ++i)
        {
            ContentView cv = ((ContentView)content.getChildAt(i));
            cv.pause();
            list.add(cv);
        }

        return list;
    }

    private void updatePosition()
    {
            ViewGroup.MarginLayoutParams parameters = (ViewGroup.MarginLayoutParams)content.getLayoutParams();
            // Example: with 3 pages of width 279, the left margin is -558, so the third page fills
            // the frame.
            parameters.setMargins(-width * (content.getChildCount() - 1), 0, 0, 0);
            content.setLayoutParams(parameters);
    }

    /**
     * Both fades fill after, so the title stays hidden after fadeOut until the next fadeIn.
     */
    private class Title extends MultiTextView
    {
        public Title(Context c)
        {
            super(c);
        }

        public void fadeIn(long duration)
        {
            Animation animation = new AlphaAnimation(0, 1);
            animation.setFillAfter(true);
            animation.setDuration(duration);
            startAnimation(animation);
        }

        public void fadeOut(long duration)
        {
            Animation animation = new AlphaAnimation(1, 0);
            animation.setFillAfter(true);
            animation.setDuration(duration);
            startAnimation(animation);
        }
    }
}
