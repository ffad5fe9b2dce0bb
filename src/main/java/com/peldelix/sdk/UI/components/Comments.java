/*
 * Lays out a comment count, a small spacer and a label in one horizontal row. setCommentsCount
 * fills in both texts together: the number, then a singular or plural link string chosen from the
 * localised strings.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.TypefaceManager;

@SuppressLint("ViewConstructor")
public class Comments extends LinearLayout {

    private TextView commentCount;
    private TextView commentText;

    public Comments(Context context) {
        super(context);

        Utilities.Scaler scaler = new Utilities.Scaler(context);

        // Padding is scaled to the screen through Scaler, with less on the left than on the other
        // sides.
        setPadding(scaler.scale(4), scaler.scale(8), scaler.scale(8), scaler.scale(8));

        commentCount = new TextView(context);
        commentCount.setTextColor(0xff333333);
        commentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(16));
        commentCount.setContentDescription("Comment Count");
        commentCount.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
        addView(commentCount);

        // Empty view whose only role is to add a scaled 4-unit horizontal gap between the count
        // and the label.
        View spacer = new View(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(scaler.scale(4), ViewGroup.LayoutParams.MATCH_PARENT);
        spacer.setLayoutParams(params);
        addView(spacer);

        commentText = new TextView(context);
        commentText.setTextColor(0xff786950);
        commentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(16));
        commentText.setContentDescription("Comment Output");
        commentText.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
        addView(commentText);
    }

    /**
     * Uses the singular link text only when count is exactly 1, so 0 and 2 both get the plural
     * form.
     */
    public void setCommentsCount(int count) {
        commentCount.setText(Integer.toString(count));
        commentText.setText(count == 1 ? Localisation.getStrings().ViewCommentLink : Localisation.getStrings().ViewCommentsLink);
    }
}
