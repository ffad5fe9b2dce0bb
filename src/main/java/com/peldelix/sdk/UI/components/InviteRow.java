/*
 * Builds one list row: a fixed-size icon with equal margins, then a title that takes the remaining
 * width. setImageUrl clears the icon, requests an image scaled to the icon's size, and stores the
 * request's observer as the icon's tag so that only the newest request may set the bitmap. A
 * failed request leaves the icon empty.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.util.TypefaceManager;

/**
 * Row of the invite list: the provider's icon, loaded from its URL, and its title.
 */
public class InviteRow extends LinearLayout {

    private ImageView icon;
    private TextView title;

    public InviteRow(Context context) {
        super(context);

        Utilities.Scaler scaler = new Utilities.Scaler(context);

        // AbsListView params, because the row is placed in a list.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams iconParams = new LayoutParams(scaler.scale(36), scaler.scale(36));
        iconParams.setMargins(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
        icon = new ImageView(context);
        icon.setLayoutParams(iconParams);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(icon);

        title = new TextView(context);
        title.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(16));
        title.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
        title.setContentDescription("Invite Provider");
        addView(title);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Rows are reused, so the old icon is cleared and only the latest request may set the new one.
     */
    public void setImageUrl(String url) {
        icon.setImageBitmap(null);

        // The requested size is the icon's scaled 36 by 36 from its layout params.
        GetImage getImage = new GetImage(url, icon.getLayoutParams().width, icon.getLayoutParams().height);
        OperationObserver observer = new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // If setImageUrl ran again for another item, the tag is a newer observer and this
                // older result is dropped.
                if (icon.getTag() == this) {
                    icon.setImageBitmap(((GetImage) operation).bitmap);
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
            }
        };
        getImage.setObserver(observer);
        // The tag is set before the operation is sent, so a result that arrives at once still
        // matches.
        icon.setTag(observer);
        OperationHandler.getInstance().sendOperation(getImage);
    }
}
