/*
 * Renders one activity entry as a vertical row: the owner's avatar and name, the text, a relative
 * timestamp, an optional first image, a likes count, a comments count, a like toggle and an
 * optional "load more comments" button. The constructor builds the whole view tree once.
 * setResource then binds an activity by registering observers on its sub-resources and firing each
 * one once, so every view fills immediately and stays current. Images are fetched through GetImage
 * operations on the shared OperationHandler. Each fetch tags its target view with its observer, so
 * only the newest request's bitmap is applied. Taps push new screens onto the ContentView given at
 * construction.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Colors;
import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.content.UserList;
import com.peldelix.sdk.UI.content.UserProfile;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.observers.ResourceChangedObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.operations.GetUserList;
import com.peldelix.sdk.resource.Resource;
import com.peldelix.sdk.resources.ActivityBasic;
import com.peldelix.sdk.resources.CommentsSummary;
import com.peldelix.sdk.resources.GameBasic;
import com.peldelix.sdk.resources.LikeStatus;
import com.peldelix.sdk.resources.LikesSummary;
import com.peldelix.sdk.resources.UserBasicForLists;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.TypefaceManager;

import java.util.List;

/**
 * The view has only a (Context, ContentView) constructor because it needs the ContentView for
 * navigation, so it can only be created in code, never inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class Activity extends LinearLayout
{
    /**
     * Loaded once per class and shared by every row; each owner change resets the avatar to this
     * bitmap before its real image arrives.
     */
    private static final Bitmap AVATAR_PLACEHOLDER_BITMAP = Utilities.getBitmapFromAsset("/com/peldelix/sdk/assets/defaultAvatar.png");
    private static final Bitmap IMAGE_PLACEHOLDER = Utilities.getBitmapFromAsset("/com/peldelix/sdk/assets/imagePlaceholder.png");

    /**
     * Bound resource; null until the first setResource call. It is compared by reference to decide
     * whether rebinding is needed.
     */
    private com.peldelix.sdk.resources.Activity activity;
    private AvatarView avatar;
    private MultiTextView name;
    private TextView content;
    private TextView time;
    private FrameLayout imageContainer;
    private ImageView imagePlaceholderView;
    private ImageView image;
    private Likes likes;
    private Comments comments;
    private Like like;
    private View divider;
    private AssetButton loadMore;

    /**
     * Converts design units into pixels for this context; every size, margin and text size below
     * goes through it.
     */
    private Utilities.Scaler scaler = new Utilities.Scaler(getContext());
    /**
     * When true the row itself ignores taps and the comments count is hidden; set through
     * setCommentsViewBehaviour.
     */
    private boolean commentsViewBehaviour;

    public Activity(Context context, final ContentView contentView)
    {
        super(context);

        setOrientation(VERTICAL);

        // A tap on the row opens the activity's detail screen with the last argument false,
        // whereas a tap on the comments count passes true.
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!commentsViewBehaviour) {
                    com.peldelix.sdk.UI.content.Activity activityContent = new com.peldelix.sdk.UI.content.Activity(getContext(), activity, false);
                    contentView.next(activityContent);
                }
            }
        });

        // First row, laid out horizontally: the avatar on the left and a text column that takes
        // the remaining width.
        LinearLayout.LayoutParams row1Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout row1 = new LinearLayout(context);
        row1.setLayoutParams(row1Params);
        row1.setOrientation(HORIZONTAL);
        addView(row1);

        // 10-unit margins around the 36-unit avatar give 10 + 36 + 10 = 56 units, which is the
        // left indent used by the image, the likes row and the divider so that they line up under
        // the text column.
        int rowOneMargin = scaler.scale(10.0f);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(scaler.scale(36.0f), scaler.scale(36.0f));
        avatarParams.setMargins(rowOneMargin, rowOneMargin, rowOneMargin, rowOneMargin);
        avatar = new AvatarView(getContext());
        avatar.setBitmap(Utilities.getBitmapFromAsset("/com/peldelix/sdk/assets/defaultAvatar.png"));
        avatar.setLayoutParams(avatarParams);
        avatar.setContentDescription("User Avatar");
        // Only user owners open a profile; a tap on a game owner's avatar does nothing. The
        // built-in UserProfile screen is pushed only when onOpenProfileIntent returns true for the
        // guid.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // owner is null before the first setResource, and instanceof is false for null, so
                // a tap before binding is ignored.
                if (owner instanceof UserBasicForLists) {
                    UserBasicForLists owner = (UserBasicForLists) Activity.this.owner;
                    String guid = owner.getGuid();
                    Peldelix peldelix = Peldelix.getInstance();
                    if (peldelix.onOpenProfileIntent(guid)) {
                        UserProfile profileView = new UserProfile(getContext(), guid);
                        contentView.next(profileView);
                    }
                }
            }
        });
        row1.addView(avatar);

        // A width of 0 with weight 1 makes the column take all the width left beside the avatar.
        LinearLayout.LayoutParams textColumnParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        textColumnParams.weight = 1.0f;
        textColumnParams.setMargins(0, rowOneMargin, rowOneMargin, 0);
        LinearLayout textColumn = new LinearLayout(getContext());
        textColumn.setLayoutParams(textColumnParams);
        textColumn.setOrientation(VERTICAL);
        row1.addView(textColumn);

        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        name = new MultiTextView(getContext());
        name.setLayoutParams(nameParams);
        name.setContentDescription("Owner Name");
        name.setMaxLines(1);
        textColumn.addView(name);

        content = new TextView(getContext());
        content.setTextColor(0xFF333333);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(16.0f));
        // Works with setMaxLinesLimit: when the text exceeds the line cap, it is cut with a
        // trailing ellipsis.
        content.setEllipsize(TextUtils.TruncateAt.END);
        content.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
        textColumn.addView(content);

        time = new TextView(getContext());
        time.setTextColor(Colors.TXT_TIMESTAMP_FONT_COLOR);
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(Colors.TXT_TIMESTAMP_FONT_SIZE));
        time.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
        time.setContentDescription("Time");
        textColumn.addView(time);

        // Fixed at 210 units high and GONE by default, so a row without images takes no vertical
        // space; activityBasicChangedObserver shows it only when the activity has an image list.
        LinearLayout.LayoutParams imageContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(210.0f));
        imageContainerParams.setMargins(scaler.scale(56.0f), rowOneMargin, rowOneMargin, 0);
        imageContainer = new FrameLayout(context);
        imageContainer.setLayoutParams(imageContainerParams);
        imageContainer.setVisibility(GONE);
        // The translucent tint and the centred placeholder are what the user sees until the
        // downloaded bitmap covers them.
        imageContainer.setBackgroundColor(0x33CFA358);
        addView(imageContainer);

        // Added before the image view, so inside the FrameLayout it is drawn beneath it. It stays
        // visible while the image view has no bitmap.
        FrameLayout.LayoutParams placeholderParams = new FrameLayout.LayoutParams(scaler.scale(80.0f), scaler.scale(64.0f));
        placeholderParams.gravity = Gravity.CENTER;
        imagePlaceholderView = new ImageView(context);
        imagePlaceholderView.setLayoutParams(placeholderParams);
        imagePlaceholderView.setImageBitmap(IMAGE_PLACEHOLDER);
        imageContainer.addView(imagePlaceholderView);

        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        image = new ImageView(context);
        image.setLayoutParams(imageParams);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A tap on the image opens a full-screen black overlay that shows the first image at
        // screen resolution, with a close button.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same MATCH_PARENT params are reused for the full-screen image view added
                // below, so both the overlay and that image fill the screen.
                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                final FrameLayout overlay = new FrameLayout(getContext());
                overlay.setLayoutParams(layoutParams);
                overlay.setBackgroundColor(0xFF000000);
                // Swallow touches so views behind the full-screen image don't receive them
                final View.OnTouchListener consume = new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                };

                // Without this, taps on the overlay's empty areas would fall through to the
                // screens behind it.
                overlay.setOnTouchListener(consume);
                // The overlay is attached before its children are added; views added afterwards
                // still appear in it.
                Peldelix.getController().addCustomView(overlay);

                FrameLayout.LayoutParams placeholderParams = new FrameLayout.LayoutParams(scaler.scale(80.0f), scaler.scale(64.0f));
                placeholderParams.gravity = Gravity.CENTER;
                imagePlaceholderView = new ImageView(getContext());
                imagePlaceholderView.setLayoutParams(placeholderParams);
                imagePlaceholderView.setImageBitmap(IMAGE_PLACEHOLDER);
                overlay.addView(imagePlaceholderView);

                // A local view that shadows the image field. It shows the placeholder asset
                // unscaled (CENTER) until the full image arrives.
                final ImageView image = new ImageView(getContext());
                image.setLayoutParams(layoutParams);
                image.setImageBitmap(Utilities.getBitmapFromAsset("/com/peldelix/sdk/assets/imagePlaceholder.png"));
                image.setScaleType(ImageView.ScaleType.CENTER);

                overlay.addView(image);

                // The image view is reachable only while its container is VISIBLE, which happens
                // only when hasImageList() is true, so get(0) has an entry to read. Only the first
                // image is requested.
                List<String> images = activityBasic.getImageList();
                // The overlay is not laid out yet, so the image is sized to the screen it fills.
                GetImage getImage = new GetImage(images.get(0), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                // On success the scale type switches to CENTER_INSIDE, so the whole image fits the
                // screen. On failure the placeholder simply stays.
                getImage.setObserver(new OperationObserver(true) {
                    @Override
                    protected void onSuccess(OperationBase operation) {
                        GetImage getImage = (GetImage) operation;
                        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        image.setImageBitmap(getImage.bitmap);
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {
                    }
                });
                OperationHandler.getInstance().sendOperation(getImage);

                // A 48-unit touch target in the top-right corner; the 12-unit padding on each side
                // leaves 48 − 24 = 24 units for the icon itself.
                FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(scaler.scale(48.0f), scaler.scale(48.0f));
                closeLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                closeLayoutParams.setMargins(scaler.scale(8.0f), scaler.scale(8.0f), scaler.scale(8.0f), scaler.scale(8.0f));
                // Close button icon as a Base64-encoded PNG
                String cross = "iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAVdEVYdENyZWF0aW9uIFRpbWUAMjgvNy8xNPEyzPIAAAxaSURBVHic5Zx/UFVlGsc/7+UiiHC1hZrurIUSpKkRQaHjz5p03KZJMzbSiWgnYxMT3JhdaSYm/7IRW3OLilWzyR87MqZTMtMYUs0oxoDDCBuUpCii42AmjGD8Grj33T/OOdfD4QL3nHsvZvudYTzned/7Pu/5+rznvD+e5xGMIaSUEUAqkAQ8CEwF7gVigImG6h3ANeAi0AzUA3XASSFE91j1WQRbgZTyPmAl8CQwBwjxs0kXUAUcAUqEEOf8bG/sIaWMlFK+KqWslKPA7XYP++cjvlN1RQbjWQJqQVLKPwC5wN8YOmSQUg661v5G7KAQCCE81/p/DegA/gW8L4Rot/QA3vQHohEpZTiwAcgHIgxlnn/dbjc9PT20tbVx5swZGhsbOX36NE1NTVy5coXOzk6EEDgcDpxOJ/Hx8cycOZNp06aRkJBAdHQ0YWFhhIQoo3QYorqBQmCLEKLX32fzmyAp5Z+AfwOxXsoYGBjg559/pqKigrKyMurq6vjll18s6XI6nTz66KMsXbqU1NRU7rzzTux2+3BENQNrhRBfWVKmwjJBUsoJwEdAppcyenp6qKmpYdeuXVRXV3Pjxg1/+jkEUVFRzJ8/n6ysLBITEwkPDwe8WtWnwDohRJcVPZYIklLOBA4AM3QyDzHHjh2juLiYU6dOWWneNObNm0dWVhbz5s0jPDwcm81mrPITkCaE+MFs26YJklI+A5QAYToZAwMD1NTUUFhYSG1tLQMDA2ab9gt2u52HHnqIgoICkpOTCQkJMVpTL7BKCPGFmXZNESSlXA3sAGzqPVJK2tvb2bRpE6WlpfT2+v1e9Avjx4/nhRdeIC8vj6ioKKM1uYG/CiF2+dqezwRJKfOBzXrZwMAA9fX1ZGVl0dra6mtTY4L4+Hi2b99OQkICNpvNaE1vCCEKfWlnyGD1BillDjpytCF18OBB0tLSfnPkADQ1NfH0009z5MgRXC6Xcb61WX2mUTGqBUkp/4zyQhbqPf39/WzZsoXi4mIrfR9z5Ofnk52dbZwSSCBdCHFwpN+OSJCU8iGgGvWFrFnOxo0b2b17dwC6PnbIy8tj/fr1xpd3LzBHCPHf4X437BCTUjqAwxjI2bp1621HDsC2bdvYuXOncbiFA4fVZ/WKkd5BH6KbHbvdbkpKSigqKgpIh8caUko2bdrEl19+idvt1hfFojyrV3gdYlLKZSjWAyjk1NXVsWLFijGf3wQaERERHD58mAceeMD4ZVsuhCg11h9CkLqEOAs41Xs6OjpYvHjxb/JrZQWxsbGUlZURGRmpJ+kyMM24JPE2xPJRyQFwuVy89dZbvxtyAFpaWnj77bdxuVx68R9Rnn0QBlmQlDIGZYtzvHpPRUUFq1atCmJ3bx0OHz5MSkqK3oq6gVghxDVNYLSgfFRyALq6uti4cWPQO3qr8Oabb9LX16f/qkVgsCIPQeqnbo1273a7+eqrrzhz5owl5RkZGVRWVnL58mVqa2vJzc31bHT5g8jISDZv3kxjYyOXL1+mrKyMxx9/3FJbDQ0NHDt2zDjLflX/2b85rZTyNeAD9Zquri6WL19OY2OjacXZ2dkUFBQMkZeWlpKbm0t/f7/pNkHZAyopKSEpKWmQ3O1289JLL/Htt9+abjMlJYWSkhIiIgZthK4TQnwIg4fYK/oaJ0+epKmpybTC8PBw8vLyvJYtW7aMnTt3Ehoaarpdh8PhlRwAm83GG2+8YbpNUKyovr7eaEUeLrRti+koZ1WeGfPu3bstzXmmTp1q/N8YhCVLlpgmKTo6ms8//9wrORpmzpxpqp8a+vr62LNnj/GLlqRy4rGgNH3ptWvXOHHihCWF169fH7WOGZKio6M5cOAA06dPH7FeR0eHz3004ujRo3R2dhqtKA1uEvSkvuT48eOWN75aW1uprKwctZ4vJPlKDsBnn31mqp96dHd3U11dbRQ/CWBTj4PnaFKXy8XRo0ctKwPIycmhpaVl1HojkWSGnNraWjZv3jxqvZFQXl5uHGZzpJQRNpSz8hBQ3j+9vb1+b7ZfuXKFtLQ0yySZIaeqqopVq1bR09PjV5+rqqro7+/XD7MQINWG+nLW0N7ebvncSo/W1lZLJJkhp7KykoyMjIAcKV26dMlbO0k2FC8LQLGgn376adTjYF9hlqRdu3aZIiczM9Nvy9Hgdrs5f/68UfygDcUFBVAIsjIxHAlmSHriiSduCTkazp8/b9wrmmpD8c/xWM33338fUKVgjqTRECxyAH788Uej6F4bivMSQgiklJw+fTrgiiEwJAWTHIDm5mbj6yXGhs5NxWazBXXfxx+Sgk0OwMWLF42iiUM2zIJ9MmqFpLEgB7w/u08Hh/8v0I6p9cNsCEGaG0mw4HQ6OXToELGxQ9yJhsXcuXPZs2cP48ePH72yH/C2yLahuK4BylzA6XQOqRQoWCFHw1iQNGXKFKOow4biautBQkJCUJT7Q46GYJMUFxdnPAq6ZkPZpAeUT31ycnLAFQeCHA3BJEkzDh1JF20ovnyegmnTpgVUqRlyvvnmG59m8sEi6b777jNaULMNxYMdCDxBZsgpLy9n9erVpKen3xKS7HY7sbGxRoLqbSju/R7ExMRw1113+a3QLDlZWVn09/fT1tZmiqR9+/YRFRUVkP46HEN8GOpswEkU934AwsLCSElJ8UvZ3XffbYkcDWZImjNnDvv37/fbkhYtWmT0H3IBJ21qYEgVKEMsJCSExYsX+6WsqKjIMjkazJD08MMPWz7V0LBo0SLjuV2VEKJbmygeMVa2OmF0Op3MnTt31HojkaPBDEnPPfecqX7q4XA4mD17tlF8BG7OpA9pUiEEMTExLFiwwJKySZMmjVrHF3I0+ErSxIlDQkN8xpIlS7z9/hCoBAkhGgGPG5rdbiczMxO73W5aWXNzM93dw4dzmSFHQ1tbGytWrKCurm7YOj/8YNpHHFDchjMyMoyueXUqJ4PWYju1CyEEqampxMfHm1bY29vLu+++67WstLTUNDkaOjs7WblypVeS3G635VON5ORkEhMTjZ/3j7ULPUF7Ac+udUREBDk5PnnKDkFxcTH5+fmeLY2rV69SWFjIunXrLJ/LA9y4cYPnn3+evXv3ejbYGxoayMzMtHQuD7BmzRrCwsL0ohsoXABD/YPeAf6uXtPd3c2zzz5LQ0ODJeVwc6cyGPC37dTUVEpKSowE/VMI8Q+PDn2J6kDVghrzJaWkurqatLRBJ9O/C9jtdsrLy0lISPDdgUot2Kq755FHHiE9PX0s+jymyMnJIS4uzijeqicHfHTi7OzsZOnSpVy6dClY/R1TTJ8+nS+++MK4RGkFEkZ14lQrrNHd43A42L59+4huLbcLIiMj+fjjj4mMHBIDvMZb0J3XPWnVX3if7p5Zs2ZRWFg4XPjjbYPi4mJvq/b/ePORhpE37V8DLngq2mwsW7aMDRs23JYkCSF45513WLhwoTGGrBlYO9zvhiVICNEJPIMS8OFZyK5du5bXX389QN0eGwghKCgoID093bgg7QVWqM/qFSMe+6hRMC+ihA55SMrNzSU/f4jP9W8S48aNY8uWLbzyyivG5YQEXhwp0gd8jDhUg8/e193jcrn4+uuvWb9+Pb/++qvV/gcVDoeD4uJiFixY4C3qMFcIMWpkjuWQTC1RwIULF1i9ejVnz5411flgY9asWezYsYN77rnHWxS0zyGZfgX1grJQ7Orq4r333mPfvn0Bj483i6ioKF5++WWys7OZMGHCoNQWBDOoV4MaFr4fJRhNk+Fyuaivr2fbtm2cOHGCvr4+s037BbvdzmOPPUZ+fj7333//rQkL16AmFjgITDfI6evr49SpUxQVFXH8+HErzZvG/PnzycvLIykpiXHjxgFDMjD8iBKfGvzEAhrUJckHwF90Mk95X18fjY2NfPLJJ1RUVHD16lWrqrzC6XSycOFCMjMzmTFjBqGhocPNzz5lrFNT6KEmN/kInSufrgyXy0V7ezs1NTWUlpZSU1NjyQcpNDSUyZMnM3v2bJ566ikSExOZNGmSt6Gk4QKQfcuSm+gxUnoctRxQfLAHBga4fv06LS0tNDc3c+7cOZqamrh48SLt7UranzvuuIPJkycTHx9PfHw8cXFxTJkyhYkTJxIaGjposueFnN9Wehw9RkuwpNYZlFPImHTJ+MDaJ3qU5EoQpARLQYG8maLrOx9SbPmbpuv2SdHlDfI2T/I2pstyeRumCfwfvERm/an+tUAAAAAASUVORK5CYII=";
                // The embedded PNG is decoded from Base64 to bytes and then to a bitmap on every
                // tap, so no asset file is needed for the icon.
                byte[] imageAsBytes = Base64.decode(cross.getBytes(), Base64.DEFAULT);
                final Bitmap crossBitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

                ImageView icon = new ImageView(getContext());
                icon.setLayoutParams(closeLayoutParams);
                icon.setPadding(scaler.scale(12.0f), scaler.scale(12.0f), scaler.scale(12.0f), scaler.scale(12.0f));
                icon.setImageBitmap(crossBitmap);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Detaching the overlay from the controller is the only way this
                        // full-screen view is dismissed.
                        Peldelix.getController().removeCustomView(overlay);
                    }
                });
                overlay.addView(icon);
            }
        });
        imageContainer.addView(image);

        // The 32-unit action row, padded 56 units on the left to align with the text column.
        LinearLayout.LayoutParams row3Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(32.0f));
        RelativeLayout row3 = new RelativeLayout(getContext());
        row3.setLayoutParams(row3Params);
        row3.setPadding(scaler.scale(56.0f), 0, 0, 0);
        addView(row3);

        RelativeLayout.LayoutParams likesParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        likesParams.setMargins(0, 0, scaler.scale(4.0f), 0);
        likesParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        likes = new Likes(context);
        // RelativeLayout rules refer to siblings by id, so the likes view gets an id (its hash
        // code) that the comments view's RIGHT_OF rule can point to.
        likes.setId(likes.hashCode());
        likes.setLayoutParams(likesParams);
        likes.setContentDescription("Likes");
        // Opens the list of users who liked this activity. The title combines the count with a
        // singular or plural label, e.g. "1 " plus ViewLikeLink, or "5 " plus ViewLikesLink.
        likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserList likersList = new UserList(getContext());
                likersList.setGuid(activityBasic.getGuid());
                likersList.setListType(GetUserList.UserListType.LIKERS, false);
                likersList.setTitle(likes.getNumberOfLikes() + " " + (likes.getNumberOfLikes() == 1 ? Localisation.getStrings().ViewLikeLink : Localisation.getStrings().ViewLikesLink));
                contentView.next(likersList);
            }
        });
        row3.addView(likes);

        RelativeLayout.LayoutParams commentsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        commentsParams.addRule(RelativeLayout.RIGHT_OF, likes.hashCode());
        comments = new Comments(getContext());
        comments.setLayoutParams(commentsParams);
        comments.setContentDescription("Comments");
        // Unlike the row tap, this handler does not check commentsViewBehaviour; in that mode the
        // comments view is hidden instead.
        comments.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                com.peldelix.sdk.UI.content.Activity activityContent = new com.peldelix.sdk.UI.content.Activity(getContext(), activity, true);
                contentView.next(activityContent);
            }
        });
        row3.addView(comments);

        // A 32-unit square at the right edge, vertically centred; 7-unit padding on each side
        // leaves 32 − 14 = 18 units for the icon.
        RelativeLayout.LayoutParams likeParams = new RelativeLayout.LayoutParams(scaler.scale(32.0f), scaler.scale(32.0f));
        likeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        likeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        likeParams.setMargins(0, 0, scaler.scale(3.0f), 0);
        like = new Like(getContext());
        like.setLayoutParams(likeParams);
        like.setPadding(scaler.scale(7.0f), scaler.scale(7.0f), scaler.scale(7.0f), scaler.scale(7.0f));
        like.setContentDescription("Activity Like");
        like.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // This handler does not change the like view itself. The view changes only when
                // likeStatusChangedObserver runs after the LikeStatus resource reports a change.
                activity.toggleLike(getContext());
            }
        });
        row3.addView(like);

        // A hairline separator at half a design unit, indented 56 units by default;
        // setCommentsViewBehaviour can remove the indent.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(0.5f));
        dividerParams.leftMargin = scaler.scale(56.0f);
        divider = new View(getContext());
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(0xFFBDA987);
        addView(divider);

        // Hidden until showMoreCommentsBar(true). Its tap fires LOAD_MORE_COMMENTS on the global
        // Bus rather than loading anything itself, so loading is done by whatever listens for that
        // event.
        LinearLayout.LayoutParams loadMoreParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(48.0f));
        loadMoreParams.setMargins(scaler.scale(10.0f), scaler.scale(10.0f), scaler.scale(10.0f), scaler.scale(10.0f));
        loadMore = new AssetButton(getContext(), "/com/peldelix/sdk/assets/loadMoreButtonNormal.png", "/com/peldelix/sdk/assets/loadMoreButtonPressed.png");

        loadMore.setLayoutParams(loadMoreParams);
        loadMore.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
        loadMore.setText(Localisation.getStrings().CommentsMoreCommentsButton);
        loadMore.setTextSize(scaler.scaleText(Colors.BTN_CALL_TO_ACTION_NORMAL_FONT_SIZE));
        loadMore.setTextColor(Colors.BTN_CALL_TO_ACTION_NORMAL_FONT_COLOR);
        // Moves the label up by 1.5 units in the normal state and leaves the second offset at 0.
        loadMore.setTextYOffsets(-scaler.scale(1.5f), 0);
        loadMore.setStrokeSize(scaler.scale(Colors.BTN_CALL_TO_ACTION_NORMAL_BORDER_WIDTH));
        loadMore.setStrokeColor(Colors.BTN_CALL_TO_ACTION_NORMAL_BORDER_COLOR);
        loadMore.setVisibility(GONE);
        loadMore.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bus.getInstance().fireEvent(Event.Type.LOAD_MORE_COMMENTS);
            }
        });
        addView(loadMore);
    }

    /**
     * Switches the row into the mode used on an activity's own comments screen. The row tap is
     * ignored, the comments count is hidden, and the divider is indented by 0 or 56 units
     * depending on hideLeftMargin.
     */
    public void setCommentsViewBehaviour(boolean commentsViewBehaviour, boolean hideLeftMargin) {
        this.commentsViewBehaviour = commentsViewBehaviour;
        LinearLayout.LayoutParams dividerParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
        dividerParams.leftMargin = scaler.scale(hideLeftMargin ? 0.0f : 56.0f);
        divider.setLayoutParams(dividerParams);
        comments.setVisibility(commentsViewBehaviour ? GONE : VISIBLE);
    }

    public boolean getCommentsViewBehaviour() {
        return commentsViewBehaviour;
    }

    /**
     * true caps the text at 3 lines, false at 100. Combined with the END ellipsize, long text
     * shows a trailing ellipsis.
     */
    public void setMaxLinesLimit(boolean setLimit) {
        content.setMaxLines(setLimit ? 3 : 100);
    }

    public void showMoreCommentsBar(boolean show) {
        loadMore.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Rebinding the same instance does nothing, so observers are not re-fired and images are not
     * fetched again. The argument must not be null: when a different activity was bound before, a
     * null reaches getActivityBasic(). Observers from the previous activity are removed first, so
     * its later changes cannot overwrite this reused view.
     */
    public void setResource(com.peldelix.sdk.resources.Activity activity) {
        if (activity != this.activity) {
            if (this.activity != null) {
                activityBasic.removeResourceChangedObserver(activityBasicChangedObserver);
                owner.removeResourceChangedObserver(ownerBasicChangedObserver);
                likesSummary.removeResourceChangedObserver(likesSummaryChangedObserver);
                likeStatus.removeResourceChangedObserver(likeStatusChangedObserver);
                // A comments summary may be absent, so its observer was registered only if one
                // existed.
                if (commentsSummary != null) {
                    commentsSummary.removeResourceChangedObserver(commentsSummaryChangedObserver);
                }
            }

            // All fields are assigned before any observer fires, because each observer reads these
            // fields rather than taking arguments.
            this.activity = activity;
            activityBasic = activity.getActivityBasic();
            owner = activity.getOwner();
            likesSummary = activity.getLikesSummary();
            likeStatus = activity.getLikeStatus();
            commentsSummary = activity.getCommentsSummary();

            activityBasic.addResourceChangedObserver(activityBasicChangedObserver);
            owner.addResourceChangedObserver(ownerBasicChangedObserver);
            likesSummary.addResourceChangedObserver(likesSummaryChangedObserver);
            likeStatus.addResourceChangedObserver(likeStatusChangedObserver);

            // Each observer is run once right away, so the views show the new activity without
            // waiting for a change notification.
            activityBasicChangedObserver.callOnResourceChanged();
            ownerBasicChangedObserver.callOnResourceChanged();
            likesSummaryChangedObserver.callOnResourceChanged();
            likeStatusChangedObserver.callOnResourceChanged();

            // The comments summary can be null; in that case the comments view keeps whatever
            // count it showed last.
            if (commentsSummary != null) {
                commentsSummary.addResourceChangedObserver(commentsSummaryChangedObserver);
                commentsSummaryChangedObserver.callOnResourceChanged();
            }
        }
    }

    /**
     * Removes only the row's own handler and the comments handler. The avatar, likes, image and
     * like toggle still respond to taps.
     */
    public void disableClick() {
        comments.setOnClickListener(null);
        setOnClickListener(null);
    }

    /**
     * Refreshes the text, time and image area from ActivityBasic. Empty text hides the text view
     * entirely. The date is multiplied by 1000 into milliseconds, e.g. 1,700 becomes 1,700,000,
     * and then compared with the current time for the relative label.
     */
    private ResourceChangedObserver activityBasicChangedObserver = new ResourceChangedObserver(true) {
        protected void onResourceChanged() {
            content.setText(activityBasic.getText());
            content.setVisibility(TextUtils.isEmpty(activityBasic.getText()) ? GONE : VISIBLE);
            time.setText(Utilities.getRelativeTime(activityBasic.getDate() * 1000L, System.currentTimeMillis()));
            imageContainer.setVisibility(activityBasic.hasImageList() ? VISIBLE : GONE);
            if (activityBasic.hasImageList()) {
                // Clearing the bitmap first keeps a reused row from showing the previous
                // activity's image while the new one loads.
                image.setImageBitmap(null);
                // The container may have just turned VISIBLE and is not measured yet. Posting
                // waits for layout so that getWidth() and getHeight() give the real target size
                // for the request.
                image.post(new Runnable() {
                    @Override
                    public void run() {
                        GetImage getImage = new GetImage(activityBasic.getImageList().get(0), image.getWidth(), image.getHeight());
                        OperationObserver operationObserver = new OperationObserver(true) {
                            @Override
                            protected void onSuccess(OperationBase operation) {
                                // Ignore results of requests superseded by a newer one
                                if (image.getTag() == this) {
                                    GetImage getImage = (GetImage) operation;
                                    image.setImageBitmap(getImage.bitmap);
                                }
                            }

                            @Override
                            protected void onFailure(OperationBase operation) {
                            }
                        };
                        getImage.setObserver(operationObserver);
                        // The tag is set before the request is sent, which makes any earlier
                        // observer stale. If the row is rebound to A and then to B, the tag holds
                        // B's observer, and A's late result fails the identity check.
                        image.setTag(operationObserver);
                        OperationHandler.getInstance().sendOperation(getImage);
                    }
                });
            }
        }
    };

    /**
     * Rebuilds the name label and starts an avatar fetch. The owner must be either a
     * UserBasicForLists or a GameBasic; any other type fails the cast in the else branch.
     */
    private ResourceChangedObserver ownerBasicChangedObserver = new ResourceChangedObserver(true) {
        protected void onResourceChanged() {
            if (owner instanceof UserBasicForLists) {
                UserBasicForLists owner = (UserBasicForLists) Activity.this.owner;
                name.clear();
                name.addText(owner.getDisplayName(), TypefaceManager.getTypeface("DEFAULT_FONT"), scaler.scaleText(Colors.TXT_ENTITY_FONT_SIZE), Colors.TXT_ENTITY_FONT_COLOR, Colors.TXT_ENTITY_BORDER_COLOR, scaler.scale(Colors.TXT_ENTITY_BORDER_WIDTH), 0, 0);
                // The placeholder is reset before each fetch so that a reused row does not keep
                // the previous owner's avatar.
                avatar.setBitmap(AVATAR_PLACEHOLDER_BITMAP);

                // The size comes from the layout params (36 units scaled) rather than the measured
                // size, so the request can be made before layout.
                GetImage getImage = new GetImage(owner.getAvatar(), avatar.getLayoutParams().width, avatar.getLayoutParams().height);
                OperationObserver operationObserver = new OperationObserver(true) {
                    @Override
                    protected void onSuccess(OperationBase operation) {
                        if (avatar.getTag() == this) {
                            GetImage getImage = (GetImage) operation;
                            // User avatars get setRoundSquare(true) and game avatars get
                            // setRound(false). Either call happens only once the bitmap arrives.
                            avatar.setRoundSquare(true);
                            avatar.setBitmap(getImage.bitmap);
                        }
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {
                    }
                };
                getImage.setObserver(operationObserver);
                avatar.setTag(operationObserver);
                OperationHandler.getInstance().sendOperation(getImage);
            } else {
                GameBasic owner = (GameBasic) Activity.this.owner;
                name.clear();
                name.addText(owner.getDisplayName(), TypefaceManager.getTypeface("DEFAULT_FONT"), scaler.scaleText(Colors.TXT_ENTITY_FONT_SIZE), Colors.TXT_ENTITY_FONT_COLOR, Colors.TXT_ENTITY_BORDER_COLOR, scaler.scale(Colors.TXT_ENTITY_BORDER_WIDTH), 0, 0);
                avatar.setBitmap(AVATAR_PLACEHOLDER_BITMAP);

                GetImage getImage = new GetImage(owner.getAvatar(), avatar.getLayoutParams().width, avatar.getLayoutParams().height);
                OperationObserver operationObserver = new OperationObserver(true) {
                    @Override
                    protected void onSuccess(OperationBase operation) {
                        if (avatar.getTag() == this) {
                            GetImage getImage = (GetImage) operation;
                            avatar.setRound(false);
                            avatar.setBitmap(getImage.bitmap);
                        }
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {

                    }
                };
                getImage.setObserver(operationObserver);
                avatar.setTag(operationObserver);
                OperationHandler.getInstance().sendOperation(getImage);
            }
        }
    };

    /**
     * Shows the like count and hides the likes view completely when the count is 0, so "0 likes"
     * is never shown.
     */
    private ResourceChangedObserver likesSummaryChangedObserver = new ResourceChangedObserver(true) {
        protected void onResourceChanged() {
            likes.setNumberOfLikes(likesSummary.getNumberOfLikes());
            likes.setVisibility(likesSummary.getNumberOfLikes() == 0 ? GONE : VISIBLE);
        }
    };

    private ResourceChangedObserver likeStatusChangedObserver = new ResourceChangedObserver(true) {
        protected void onResourceChanged() {
            like.setLiked(likeStatus.isLiked());
        }
    };

    /**
     * Sub-resources of the bound activity, filled by setResource; all are null before the first
     * bind, and commentsSummary may stay null after it.
     */
    private LikeStatus likeStatus;
    private LikesSummary likesSummary;
    private Resource owner;
    private ActivityBasic activityBasic;
    private CommentsSummary commentsSummary;
    /**
     * Guards against a null summary, because the observer can run without setResource having found
     * one.
     */
    private ResourceChangedObserver commentsSummaryChangedObserver = new ResourceChangedObserver(true) {
        protected void onResourceChanged() {
            if (commentsSummary != null) {
                comments.setCommentsCount(commentsSummary.getNumberOfComments());
            }
        }
    };
}
