/*
 * Placeholder view that centres a fixed-width vertical column holding an image, a title and a body
 * text. The setters fill each part on demand: the two text setters clear their MultiTextView
 * before adding styled text, so calling them again replaces the text instead of adding to it. The
 * image setter loads a bitmap from assets and sizes its view to a fixed scaled width.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldelix.sdk.Colors;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.util.TypefaceManager;

public class EmptyView extends LinearLayout {

    private ImageView empty_image;
    private MultiTextView empty_title;
    private MultiTextView empty_text;
    /**
     * Field initialisers run after super(context), so getContext() already returns the context
     * passed to the constructor.
     */
    private Utilities.Scaler scaler = new Utilities.Scaler(getContext());

    public EmptyView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        // The inner column is 200 scaled units wide, which caps the line width of the title and
        // text inside it.
        LayoutParams params = new LinearLayout.LayoutParams(scaler.scale(200), LayoutParams.MATCH_PARENT);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(VERTICAL);
        addView(layout);

        //EMPTY VIEW IMAGE
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Keeps a scaled 40-unit gap between the image and the title below it.
        params.bottomMargin = scaler.scale(40);
        params.gravity = Gravity.CENTER;
        empty_image = new ImageView(getContext());
        empty_image.setLayoutParams(params);
        layout.addView(empty_image);


        //EMPTY VIEW TEXT
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        empty_title = new MultiTextView(context);
        empty_title.setLayoutParams(params);
        empty_title.setGravity(Gravity.CENTER);
        layout.addView(empty_title);

        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        empty_text = new MultiTextView(context);
        empty_text.setLayoutParams(params);
        empty_text.setGravity(Gravity.CENTER);
        layout.addView(empty_text);
    }

    public void setEmptyTitle (String title) {
        empty_title.clear();
        // Font size and border width are scaled, and the colours come from the Colors placeholder
        // constants.
        empty_title.addText(title, TypefaceManager.getTypeface("DEFAULT_FONT"), scaler.scale(Colors.TXT_PLACEHOLDER_TITLE_FONT_SIZE), Colors.TXT_PLACEHOLDER_TITLE_FONT_COLOR, Colors.TXT_PLACEHOLDER_TITLE_BORDER_COLOR, scaler.scale(Colors.TXT_PLACEHOLDER_TITLE_BORDER_WIDTH), 0, 0);
    }

    public void setEmptyText (String text) {
        empty_text.clear();
        empty_text.addText(text, TypefaceManager.getTypeface("DEFAULT_FONT"), scaler.scale(Colors.TXT_PLACEHOLDER_CONTENT_FONT_SIZE), Colors.TXT_PLACEHOLDER_CONTENT_FONT_COLOR);
    }

    /**
     * Sizes the image view to the bitmap's aspect ratio using the existing layout params instead
     * of building new ones.
     */
    public void setEmptyImage (String path) {
        Bitmap image = Utilities.getBitmapFromAsset(path);

        int targetHeight = image.getHeight();
        int targetWidth = image.getWidth();

        LinearLayout.LayoutParams params = (LayoutParams) empty_image.getLayoutParams();

        params.width = scaler.scale(90);
        // Height follows the bitmap's proportions using integer maths. For example, a 180x120
        // bitmap with scale(90) returning 90 gives 90 * 120 / 180 = 60.
        params.height = params.width * targetHeight / targetWidth;

        empty_image.setLayoutParams(params);
        empty_image.setImageBitmap(image);
    }
}
