/*
 * Lays out a like count and a localised label side by side in a horizontal LinearLayout.
 * setNumberOfLikes updates both texts from one number and keeps the number for getNumberOfLikes.
 * Fonts, sizes and spacing are fixed at construction.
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

/**
 * Likes counter of an activity row: the number and the link text, laid out like Comments.
 */
@SuppressLint("ViewConstructor")
public class Likes extends LinearLayout {

    private TextView likeCount;
    private TextView likeText;
    private int numberOfLikes;

    public Likes(Context context) {
        super(context);

        Utilities.Scaler scaler = new Utilities.Scaler(context);

        // The left inset is 4 scaled units, half the 8 used on the other three sides.
        setPadding(scaler.scale(4), scaler.scale(8), scaler.scale(8), scaler.scale(8));

        likeCount = new TextView(context);
        likeCount.setTextColor(0xff333333);
        // The size is passed as raw pixels, so the value from scaleText is applied as it is,
        // without a further sp conversion.
        likeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(16));
        likeCount.setContentDescription("Like Count");
        likeCount.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
        addView(likeCount);

        View spacer = new View(context);
        // The empty view only makes a gap 4 scaled units wide between the count and the label.
        spacer.setLayoutParams(new ViewGroup.LayoutParams(scaler.scale(4), ViewGroup.LayoutParams.MATCH_PARENT));
        addView(spacer);

        likeText = new TextView(context);
        likeText.setTextColor(0xff786950);
        likeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(16));
        likeText.setContentDescription("Like Output");
        likeText.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
        addView(likeText);
    }

    /**
     * Zero and negative counts take the plural label, and Integer.toString keeps the minus sign,
     * so a count of -2 shows as "-2".
     */
    public void setNumberOfLikes(int numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
        likeCount.setText(Integer.toString(numberOfLikes));
        // Singular only for exactly 1, as in Comments.
        likeText.setText(numberOfLikes == 1 ? Localisation.getStrings().ViewLikeLink : Localisation.getStrings().ViewLikesLink);
    }

    /**
     * Returns the last value passed to setNumberOfLikes, or 0 if it was never called.
     */
    public int getNumberOfLikes() {
        return numberOfLikes;
    }
}
