/*
 * Draws a labelled divider: a 1-unit line across the full width, centred vertically, with a
 * TextView centred on top of it. The label's 12-unit padding, filled with the panel colour, hides
 * the line on both sides of the text. setText changes only the label.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;

public class Or extends RelativeLayout {

    private TextView textView;

    public Or(Context context) {
        super(context);
        Utilities.Scaler scaler = new Utilities.Scaler(context);

        LayoutParams horizontalSeparatorParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, scaler.scale(1));
        horizontalSeparatorParams.addRule(RelativeLayout.CENTER_VERTICAL);

        View horizontalSeparator = new View(context);
        horizontalSeparator.setLayoutParams(horizontalSeparatorParams);
        horizontalSeparator.setBackgroundColor(0xFFBDA987);
        addView(horizontalSeparator);

        RelativeLayout.LayoutParams orParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        orParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Added after the line, so it is drawn over it.
        textView = new TextView(context);
        textView.setLayoutParams(orParams);
        textView.setPadding(scaler.scale(12), 0, scaler.scale(12), 0);
        textView.setGravity(Gravity.CENTER);
        // Without font padding, the glyphs centre closer to the line.
        textView.setIncludeFontPadding(false);
        // Filled with the panel's colour so the label hides the line behind it.
        textView.setBackgroundColor(0xFFEBDDB8);
        textView.setTextColor(0xFFCFD3D9);
        // Set in dip, so unlike sp sizes it ignores the user's font-scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        addView(textView);
    }

    public void setText(String string){
        textView.setText(string);
    }
}
