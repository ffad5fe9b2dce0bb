/*
 * Builds a fixed-height bar that shows a localised label with a small icon to its left, centred
 * over a semi-transparent background. The outer LinearLayout takes a weighted share of its
 * parent's width. A RelativeLayout inside it fills that width and centres a single TextView. Every
 * size goes through Utilities.Scaler, so the bar, margins, icon and icon gap all follow the same
 * factor. Nothing is changed after construction.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.strings.Localisation;

@SuppressLint("ViewConstructor")
public class ActivityInput extends LinearLayout {

    public ActivityInput(Context context) {
        super(context);

        Utilities.Scaler scaler = new Utilities.Scaler(context);

        // ARGB value: the leading 0xCC byte gives the fill partial alpha, so content behind the
        // bar shows through.
        setBackgroundColor(0xCCC5B08D);
        // Width 0 with weight 1 means a horizontal LinearLayout parent sizes the bar by sharing
        // out its spare width, while the height is fixed at 48 scaled units.
        setLayoutParams(new LayoutParams(0, scaler.scale(48), 1.0f));

        RelativeLayout wrapper = new RelativeLayout(getContext());
        // The wrapper takes the same weighted width inside this bar. As the only child it fills
        // all of it, which gives the centring rule below the whole area to work in.
        wrapper.setLayoutParams(new LayoutParams(0, scaler.scale(48), 1.0f));
        addView(wrapper);

        TextView inputBox = new TextView(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Margins of 4 scaled units on every side keep the label off the bar's edges when the text
        // is long.
        lp.setMargins(scaler.scale(4),scaler.scale(4),scaler.scale(4),scaler.scale(4));
        inputBox.setLayoutParams(lp);
        inputBox.setTextColor(Color.WHITE);
        inputBox.setText(Localisation.getStrings().ActivityNewStatusButton);
        // Embedded PNG icon shown to the left of the text
        byte[] iconBytes = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABZ0RVh0Q3JlYXRpb24gVGltZQAxMC8yNS8xMx97JFcAAAAcdEVYdFNvZnR3YXJlAEFkb2JlIEZpcmV3b3JrcyBDUzbovLKMAAACz0lEQVRoge2ZO2gUURhGv38nBAloEsHKZ5FOBLs0IihoI4iNYLSyUYRgE9CIiK2CdiFYaCJpgoUgwU5CCNgoiIWIT6xiZUBXjObBzLHYDW7i7N7ZuXd2g3jKZOb7z3d3l7t3VtqgxHFswAiwDAy126dpgFHWMtxup8wAN0hn45cArteRTy8BdAFjwC/Hjb7cj+PYHPKXM2YN1940VqD0KjNAp0P+QpOZw6s3Fr3yb4Feh/zZnNlDBuB4W/owL6nfzD41kD8jaUJSKUf+Sp6bsrIk6YRD/rikceWTl6QJBXqbpHGq0WTgKJVNKi9TQFRUgasO+cPAT4/8WaBLklyfgceSLkr62szrmiRJOYqi1FygX9ITSZubyazhpaRDZlZeDWzEzpxDUgH2A2WPlf8AbFsf2oiegPL7gC8e8nPA7rTgwgsAfcBnD/l5YG+98EILALuqq5eXBSqfm7oDCisA7AA+esgvA0dcQwopAGwDXnvIx8DJLIOCFwC6gVce8gDnsg4LWqAq/8xT/kozA4MVoHK2mPWUv93sigUpAHQC057y465DT82sCaAnSIFq4JSn/CMgyjBrK39eZf8CQAQ88JSfATZlmNUHvFvjF6DAPU/5F0B3hjkHqOzIa/0CFPDhPeu/nKXPOA0spfq1scAcGb7tAtca+bnOA71m9s1VwCWRwrykg2b2ptFFcRxbqVRKGvkVeSauxw9Jx1zyklTvUFRLqwusqHLQfx4qsJUFEkkDZjYdMrSVBc6b2cPQoa0qMGxmd4sIbkWBW2Z2s6jwEAWeNvjfSJIklwLMqIv3PiBJwBb9vRgrZrbgZSfnPtPb4TtAkszse4icPLRjIwvK/wLt5p8vkPcJchCA7a5rXAVGgT1hdJqDyoPcO67riv6NrGjach4ISknSYrslcrKYJEm5JGmy3SY5mYyiiA5Jg9U/DEhyPpvZACyqsuiDkvQbb289FXXRGW8AAAAASUVORK5CYII=", Base64.DEFAULT);
        Bitmap originalBitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
        // The decoded image is resized to 19 by 18 scaled units, so its size follows the same
        // scale factor as the rest of the bar. The true flag filters the resize.
        BitmapDrawable icon = new BitmapDrawable( context.getResources(), Bitmap.createScaledBitmap(originalBitmap, scaler.scale(19), scaler.scale(18), true));
        // The intrinsic-bounds variant sizes the icon from its own dimensions, so no bounds have
        // to be set by hand.
        inputBox.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        inputBox.setCompoundDrawablePadding(scaler.scale(8));
        inputBox.setContentDescription("Text Inputbox");

        wrapper.addView(inputBox);
    }
}
