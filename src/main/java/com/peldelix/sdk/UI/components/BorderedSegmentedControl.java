/*
 * Builds a two-tab switch: two equal-width RelativeLayout tabs with a thin divider between them.
 * Each tab holds a centred title and a badge in its top-right corner that starts hidden and shows
 * a count. Clicking a tab, or the constructor's own call, runs onClick. onClick fills the chosen
 * tab, empties the other and shows only the content view linked to the chosen tab. Tabs are told
 * apart by the fixed ids set on them, and count updates are posted to the badge's view queue.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.UI.drawable.NinePatchDrawable;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.util.CompatibilityManager;
import com.peldelix.sdk.util.TypefaceManager;

public class BorderedSegmentedControl extends LinearLayout implements View.OnClickListener {
    private Utilities.Scaler scaler = new Utilities.Scaler(getContext());

    private RelativeLayout tab1;
    private TextView header1;
    private FrameLayout count1container;
    private MultiTextView count1;

    private RelativeLayout tab2;
    private TextView header2;
    private FrameLayout count2container;
    private MultiTextView count2;

    private View contentView1;
    private View contentView2;

    /**
     * One drawable per tab, kept as fields so setTab1Enabled and setTab2Enabled can recolour them.
     */
    private GradientDrawable leftDrawable = new GradientDrawable();
    private GradientDrawable rightDrawable = new GradientDrawable();

    /**
     * Corner radius before scaling. It is applied only to the outer corners of the pair.
     */
    private static final float RADIUS = 5F;

    /**
     * Ids compared in onClick. A view with any other id deselects both tabs and hides both content
     * views.
     */
    public static final int TAB1_ID = 100;
    public static final int TAB2_ID = 200;

    public static final int COUNT1_ID = 300;
    public static final int COUNT2_ID = 400;

    public BorderedSegmentedControl(Context context) {
        super(context);

        setPadding(scaler.scale(10),scaler.scale(10),scaler.scale(10),scaler.scale(10));

        setOrientation(HORIZONTAL);

        // setCornerRadii takes x,y pairs in the order top-left, top-right, bottom-right,
        // bottom-left. So the left tab rounds only its left corners and the right tab only its
        // right ones, and the pair reads as one rounded outline.
        leftDrawable.setCornerRadii(new float[] {scaler.scale(RADIUS), scaler.scale(RADIUS), 0, 0, 0, 0, scaler.scale(RADIUS), scaler.scale(RADIUS)});
        rightDrawable.setCornerRadii(new float[] {0, 0, scaler.scale(RADIUS), scaler.scale(RADIUS), scaler.scale(RADIUS), scaler.scale(RADIUS), 0, 0});
        leftDrawable.setStroke(scaler.scale(1), 0xFFB59B72);
        rightDrawable.setStroke(scaler.scale(1), 0xFFB59B72);

        // Width 0 with weight 1 on both tabs splits the width left after the fixed-width divider
        // evenly between them.
        LayoutParams lp = new LayoutParams(0, scaler.scale(34), 1F);

        tab1 = new RelativeLayout(getContext());
        tab1.setId(TAB1_ID);
        CompatibilityManager.viewSetBackground(tab1, leftDrawable);
        tab1.setLayoutParams(lp);
        tab1.setOnClickListener(this);
        addView(tab1);

        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            header1 = new TextView(getContext());
            header1.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
            header1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(15));
            header1.setTextColor(0xFFB59B72);
            header1.setGravity(Gravity.CENTER);
            tab1.addView(header1, params);
        }

        {
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.setMargins(0, scaler.scale(3), scaler.scale(3), 0);

            // The badge is a nine-patch background around a MultiTextView, aligned to the tab's
            // top-right with a 3-unit inset. It stays GONE until setCount1 receives a positive
            // number.
            count1container = new FrameLayout(context);
            count1container.setLayoutParams(params1);
            count1container.setBackgroundDrawable(NinePatchDrawable.createFromAsset(getResources(), "/com/peldelix/sdk/assets/indicator.png"));
            count1container.setVisibility(GONE);
            tab1.addView(count1container);

            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            count1 = new MultiTextView(getContext());
            count1.setId(COUNT1_ID);
            count1.setLayoutParams(params2);
            count1.setGravity(Gravity.CENTER);
            count1.setPadding(scaler.scale(6), 0, scaler.scale(6), scaler.scale(2));
            count1container.addView(count1);
        }

        // Divider between the two tabs
        LayoutParams lp2 = new LayoutParams(scaler.scale(2), scaler.scale(34));
        // Negative margins of one unit on each side pull the 2-unit divider over the 1-unit
        // strokes of the neighbouring tabs, so the middle shows one line instead of two borders
        // side by side.
        lp2.leftMargin = -scaler.scale(1);
        lp2.rightMargin = -scaler.scale(1);
        View divider = new View(context);
        divider.setLayoutParams(lp2);
        divider.setBackgroundColor(0xFFB59B72);
        addView(divider);

        LayoutParams lp3 = new LayoutParams(0, scaler.scale(34), 1F);
        tab2 = new RelativeLayout(getContext());
        tab2.setId(TAB2_ID);
        CompatibilityManager.viewSetBackground(tab2, rightDrawable);
        tab2.setLayoutParams(lp3);
        tab2.setOnClickListener(this);
        addView(tab2);

        {
            RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            header2 = new TextView(getContext());
            header2.setLayoutParams(lp3);
            header2.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
            header2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(15));
            header2.setTextColor(0xFFB59B72);
            header2.setGravity(Gravity.CENTER);

            tab2.addView(header2, params);
        }
        {
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.setMargins(0, scaler.scale(3), scaler.scale(3), 0);

            count2container = new FrameLayout(context);
            count2container.setLayoutParams(params1);
            count2container.setBackgroundDrawable(NinePatchDrawable.createFromAsset(getResources(), "/com/peldelix/sdk/assets/indicator.png"));
            count2container.setVisibility(GONE);
            tab2.addView(count2container);

            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            count2 = new MultiTextView(getContext());
            count2.setId(COUNT2_ID);
            count2.setLayoutParams(params2);
            count2.setGravity(Gravity.CENTER);
            count2.setPadding(scaler.scale(6), 0, scaler.scale(6), scaler.scale(2));
            count2container.addView(count2);
        }
        // Selects the first tab at start. It must come after both headers exist, since onClick
        // recolours them. No content views are set yet, so only the colours change here.
        onClick(tab1);
    }

    public void setHeader1(String title) {
        header1.setText(title);
    }

    public void setHeader2(String title) {
        header2.setText(title);
    }

    public void setCount1(int number) {
        setCount(count1container, count1, number);
    }

    public void setCount2(int number) {
        setCount(count2container, count2, number);
    }

    /**
     * The update is posted to the text view's queue, so it runs later on the UI thread. Several
     * calls apply in the order they were posted.
     */
    private void setCount(final FrameLayout container, final MultiTextView textView, final int count) {
        textView.post(new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    textView.clear();
                    // Counts above 99 are shown as 99, so the badge holds at most two digits. For
                    // example, 250 shows 99 and 7 shows 7.
                    textView.addText(count > 99 ? "99" : Integer.toString(count), TypefaceManager.getTypeface("DEFAULT_FONT"), scaler.scaleText(12), Color.WHITE, Color.BLACK, scaler.scale(1), 0, 0);
                    container.setVisibility(VISIBLE);
                } else {
                    // A count of zero or less hides the badge entirely rather than showing 0.
                    container.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab's state comes from a comparison rather than a toggle, so clicking the tab that
        // is already selected leaves it selected.
        setTab1Enabled(v.getId() == TAB1_ID);
        setTab2Enabled(v.getId() == TAB2_ID);

        // A content view that was never set is skipped. Each view that is set is shown only when
        // its own tab is chosen.
        if (contentView1 != null) contentView1.setVisibility(v.getId() == TAB1_ID ? VISIBLE : GONE);
        if (contentView2 != null) contentView2.setVisibility(v.getId() == TAB2_ID ? VISIBLE : GONE);
    }

    private void setTab1Enabled(boolean enabled) {
        // The selected tab is filled with the border colour and its title turns light. The
        // unselected tab becomes transparent with its title in the border colour, so the two swap
        // colours.
        leftDrawable.setColor(enabled ?0xFFB59B72 : 0x00000000);
        CompatibilityManager.viewSetBackground(tab1, leftDrawable);
        header1.setTextColor(enabled ? 0xFFEBD7B5 : 0xFFB59B72);
    }

    private void setTab2Enabled(boolean enabled) {
        rightDrawable.setColor(enabled ?0xFFB59B72 : 0x00000000);
        CompatibilityManager.viewSetBackground(tab2, rightDrawable);
        header2.setTextColor(enabled ? 0xFFEBD7B5 : 0xFFB59B72);
    }

    /**
     * Only stores the view. Its visibility is set the next time onClick runs, for example when a
     * tab is clicked.
     */
    public void setContentView1(View contentView) {
        contentView1 = contentView;
    }

    public void setContentView2(View contentView) {
        contentView2 = contentView;
    }
}
