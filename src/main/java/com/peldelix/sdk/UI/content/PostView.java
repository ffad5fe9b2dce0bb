/*
 * Shows a screenshot given through setImageBitmap, together with a caption field and a post
 * button. A tap first checks connectivity, then waits for Authenticator to provide a logged-in
 * user, and only then calls send. send uploads the trimmed caption, the bitmap and the tags as one
 * UploadActivityWithImage operation. On success it fires REFRESH_ACTIVITIES and goes back; on
 * failure it re-enables the button and reports the error through ErrorManager.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldelix.sdk.Colors;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.AssetButton;
import com.peldelix.sdk.UI.components.CustomEditText;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.error.ErrorManager;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.UploadActivityWithImage;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.Authenticator;

/**
 * Shows a screenshot with a caption field and posts both to the feed with the given tags. It is
 * pushed above the feed, which it refreshes before going back to it.
 */
@SuppressLint("ViewConstructor")
public class PostView extends ContentView {

    /**
     * Passed unchanged into every upload made from this page.
     */
    private String tags;
    /**
     * Holds whatever setImageBitmap stored last; it is null until that method is called.
     */
    private Bitmap bitmap;
    private ImageView image;
    private CustomEditText caption;
    private AssetButton post;

    public PostView(Context context, String tags) {
        super(context);
        this.tags = tags;
        setTitle(Localisation.getStrings().PostButton);

        Utilities.Scaler scaler = new Utilities.Scaler(context);

        // Height 0 with weight 1 lets the image take what the caption and the button leave.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        imageParams.weight = 1;
        // Scaled margins of 16 on the left, top and right; the bottom is 0, so the caption's own
        // top margin sets the gap below the image.
        imageParams.setMargins(scaler.scale(16), scaler.scale(16), scaler.scale(16), 0);
        image = new ImageView(context);
        image.setLayoutParams(imageParams);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setBackgroundColor(Colors.ELEMENT_LOADING_IMAGE_BG_COLOR);
        image.setContentDescription("Screenshot");
        addStaticView(image);

        // Created by the same helper as the login fields, so the caption matches their style;
        // sentence capitalisation is added to the text type.
        caption = Authenticate.createField(context, Localisation.getStrings().ActivityPostPlaceholder, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        ((LinearLayout.LayoutParams) caption.getLayoutParams()).setMargins(scaler.scale(16), scaler.scale(16), scaler.scale(16), 0);
        caption.setContentDescription("Post Text Field");
        addStaticView(caption);

        post = Authenticate.createButton(context, Localisation.getStrings().PostButton);
        ((LinearLayout.LayoutParams) post.getLayoutParams()).setMargins(scaler.scale(16), scaler.scale(16), scaler.scale(16), scaler.scale(16));
        post.setContentDescription("Post");
        post.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so an offline tap shows the error without asking
                // for a login.
                if (!OperationHandler.connectivity) {
                    ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                } else {
                    // send runs only from this callback, so nothing is uploaded until a user is
                    // logged in.
                    Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                        @Override
                        public void onAuthenticatedUser() {
                            send();
                        }
                    });
                }
            }
        });
        addStaticView(post);
    }

    /**
     * Stores the bitmap for the upload and shows it in the image view; the upload takes the bitmap
     * set most recently.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        image.setImageBitmap(bitmap);
    }

    private void send() {
        // Disabled while posting so the same screenshot cannot be sent twice.
        post.setEnabled(false);

        UploadActivityWithImage operation = new UploadActivityWithImage();
        // The caption is trimmed; an empty caption is still sent.
        operation.text = caption.getText().toString().trim();
        operation.bitmap = bitmap;
        operation.tags = tags;
        operation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                setLoading(false);
                // The feed below loads the newer items, this post among them.
                Bus.getInstance().fireEvent(Event.Type.REFRESH_ACTIVITIES);
                // Goes back only after the refresh event has fired, so the feed is already
                // reloading when it appears again.
                previous();
            }

            @Override
            protected void onFailure(OperationBase operation) {
                setLoading(false);
                // Re-enabled only on failure so the user can retry; on success the page closes
                // with the button still disabled.
                post.setEnabled(true);
                // Connectivity is read when the failure arrives, choosing between the offline
                // error and the generic error.
                ErrorManager.error(getContext(), OperationHandler.connectivity ? ErrorManager.Error.GenericErrorOccurred : ErrorManager.Error.NoInternetConnection);
            }
        });
        operationHandler.sendOperation(operation);
        // Loading starts after the operation has been handed to the handler.
        setLoading(true);
    }
}
