/*
 * Builds one chat row: an avatar, a FrameLayout holding either a text bubble or an image
 * thumbnail, and a date label, placed in a RelativeLayout by view ids. isMine switches the row
 * between a right-aligned own-message layout and a left-aligned layout with the avatar, and it
 * remembers the last side. setMessage picks text or image by message type. Images come from
 * ChatImageCache, or are fetched with GetImage through OperationHandler, and the observer kept in
 * the view's tag lets only the newest request for a reused row paint its result. Tapping the
 * thumbnail opens a fullscreen overlay, and setDate labels the row with a time relative to today.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.drawable.NinePatchDrawable;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.quickblox.MessageWithDate;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.ChatImageCache;
import com.peldelix.sdk.util.CompatibilityManager;
import com.peldelix.sdk.util.TypefaceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ChatMessage extends RelativeLayout {

    /**
     * Asset path of the nine-patch background that isMine(true) puts behind the text.
     */
    private String ownBubble = "/com/peldelix/sdk/assets/chatOwnBubble.png";

    /**
     * Asset path of the nine-patch background that isMine(false) puts behind the text.
     */
    private String otherBubble = "/com/peldelix/sdk/assets/chatOtherBubble.png";

    /**
     * View ids that the RelativeLayout rules in isMine refer to, through RIGHT_OF, BELOW,
     * ALIGN_LEFT and ALIGN_RIGHT.
     */
    private static final int ID_AVATAR = 1;

    private static final int ID_MESSAGE = 2;

    private static final int ID_DATE = 3;

    /**
     * Last message type passed to setMessage; 4 means an image message, and any other value is
     * shown as text.
     */
    private int type;

    /**
     * Container that holds both the text view and the image view; setMessage makes only one of
     * them visible.
     */
    private FrameLayout frameLayout;

    private TextView messageTextView;

    /**
     * Image address of the current message; the fullscreen viewer loads it, and setText clears it
     * to null for text messages.
     */
    private String url;

    /**
     * Static, so it is loaded once when the class is initialised and shared by every row.
     */
    private static Bitmap imagePlaceholder = Utilities.getBitmapFromAsset("/com/peldelix/sdk/assets/activityPlaceholder.png");

    private ImageView messageImage;

    private TextView dateView;

    private AvatarView avatar;

    /**
     * False until the first isMine call, so that call always applies one full layout even if mine
     * equals the default false of isMine.
     */
    private boolean isMineWasCalled;

    private boolean isMine;

    /**
     * Converts the fixed design sizes used below into pixels for this context, for layout sizes,
     * margins and text sizes.
     */
    private Utilities.Scaler scaler;

    public ChatMessage(Context context)
    {
        super(context);

        // AbsListView params, so the row fills the list width and wraps its height.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        scaler = new Utilities.Scaler(context);

        // Square avatar of 36 scaled units, with a 10-unit margin on its left.
        RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(scaler.scale(36), scaler.scale(36));
        avatarParams.setMargins(scaler.scale(10), 0, 0, 0);

        // Avatar....................................................................................
        avatar = new AvatarView(context);
        avatar.setId(ID_AVATAR);
        avatar.setLayoutParams(avatarParams);
        avatar.setRoundSquare(true);
        addView(avatar);

        // Message rootLayout........................................................................
        frameLayout = new FrameLayout(getContext());
        frameLayout.setId(ID_MESSAGE);
        // These placeholder params are replaced by either branch of isMine, so the message
        // position depends on isMine being called.
        frameLayout.setLayoutParams(avatarParams);
        addView(frameLayout);

        // Text message.......................................................................................
        RelativeLayout.LayoutParams textMessageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Extra margin outside the text view inside the container: 10 on the left, top and right,
        // and 5 at the bottom.
        textMessageParams.setMargins(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(5));
        textMessageParams.addRule(RelativeLayout.RIGHT_OF, ID_AVATAR);

        messageTextView = new TextView(context);
        messageTextView.setId(ID_MESSAGE);
        messageTextView.setLayoutParams(textMessageParams);
        frameLayout.addView(messageTextView);

        // Image.....................................................................................

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(scaler.scale(182), scaler.scale(140));
        // Fixed thumbnail box of 182 by 140 scaled units; setImage also asks GetImage for this
        // size.
        imageParams.setMargins(scaler.scale(10), 0, scaler.scale(10), 0);

        messageImage = new ImageView(getContext());
        // show the placeholder image at first
        messageImage.setBackgroundColor(0xFFBDA987);
        // CENTER_CROP fills the whole box with a downloaded bitmap and crops what overflows.
        messageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        messageImage.setImageBitmap(imagePlaceholder);
        messageImage.setLayoutParams(imageParams);

        // Each tap builds a new fullscreen viewer; nothing is kept on the row except the url it
        // reads at tap time.
        messageImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // add fullscreen view...
                RelativeLayout.LayoutParams customViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // This local overlay hides the field of the same name, so the close button removes
                // this overlay, not the message container.
                final FrameLayout frameLayout = new FrameLayout(getContext());
                frameLayout.setLayoutParams(customViewLayout);
                frameLayout.setBackgroundColor(Color.BLACK);
                // consume all touches so the views below stay untouched
                frameLayout.setOnTouchListener(new OnTouchListener() {
                    // Returning true takes every touch, so views under the overlay get no taps or
                    // scrolls while it is shown.
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
                // The overlay is shown by the Peldelix controller, not added to this row, so it
                // covers the whole screen instead of one list item.
                Peldelix.getController().addCustomView(frameLayout);

                // placeholder while loading...

                FrameLayout.LayoutParams preloadLayout = new FrameLayout.LayoutParams(scaler.scale(80), scaler.scale(64));
                // The small centred placeholder stays under the real image and shows until a
                // bitmap arrives; on failure it stays.
                preloadLayout.gravity = Gravity.CENTER;

                ImageView preloadImageView = new ImageView(getContext());
                preloadImageView.setLayoutParams(preloadLayout);
                preloadImageView.setImageBitmap(imagePlaceholder);
                frameLayout.addView(preloadImageView);

                // real image...

                final ImageView imageView = new ImageView(getContext());
                // Added after the placeholder and sized to the whole overlay, so once it has a
                // bitmap it draws over the placeholder; CENTER_INSIDE keeps the full picture
                // visible.
                imageView.setLayoutParams(customViewLayout);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                frameLayout.addView(imageView);

                // Requests the picture at the screen's pixel size, unlike setImage, which asks for
                // the thumbnail size.
                GetImage getImageOperation = new GetImage(url, getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources().getDisplayMetrics().heightPixels);
                // This observer has no tag check, since each tap has its own image view that
                // nothing else reuses.
                getImageOperation.setObserver(new OperationObserver(true) {

                    @Override
                    protected void onSuccess(OperationBase operation) {
                        imageView.setImageBitmap(((GetImage) operation).bitmap);
                    }

                    // An empty handler leaves only the placeholder on the black background; the
                    // close button still works.
                    @Override
                    protected void onFailure(OperationBase operation) {

                    }
                });
                OperationHandler.getInstance().sendOperation(getImageOperation);

                // close button...

                FrameLayout.LayoutParams closeButtonLayout = new FrameLayout.LayoutParams(scaler.scale(48), scaler.scale(48));
                // Close button in the top-right corner, 48 scaled units square with an 8-unit
                // margin.
                closeButtonLayout.gravity = Gravity.TOP | Gravity.RIGHT;
                closeButtonLayout.setMargins(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));

                String encoded = "iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAVdEVYdENyZWF0aW9uIFRpbWUAMjgvNy8xNPEyzPIAAAxaSURBVHic5Zx/UFVlGsc/7+UiiHC1hZrurIUSpKkRQaHjz5p03KZJMzbSiWgnYxMT3JhdaSYm/7IRW3OLilWzyR87MqZTMtMYUs0oxoDDCBuUpCii42AmjGD8Grj33T/OOdfD4QL3nHsvZvudYTzned/7Pu/5+rznvD+e5xGMIaSUEUAqkAQ8CEwF7gVigImG6h3ANeAi0AzUA3XASSFE91j1WQRbgZTyPmAl8CQwBwjxs0kXUAUcAUqEEOf8bG/sIaWMlFK+KqWslKPA7XYP++cjvlN1RQbjWQJqQVLKPwC5wN8YOmSQUg661v5G7KAQCCE81/p/DegA/gW8L4Rot/QA3vQHohEpZTiwAcgHIgxlnn/dbjc9PT20tbVx5swZGhsbOX36NE1NTVy5coXOzk6EEDgcDpxOJ/Hx8cycOZNp06aRkJBAdHQ0YWFhhIQoo3QYorqBQmCLEKLX32fzmyAp5Z+AfwOxXsoYGBjg559/pqKigrKyMurq6vjll18s6XI6nTz66KMsXbqU1NRU7rzzTux2+3BENQNrhRBfWVKmwjJBUsoJwEdAppcyenp6qKmpYdeuXVRXV3Pjxg1/+jkEUVFRzJ8/n6ysLBITEwkPDwe8WtWnwDohRJcVPZYIklLOBA4AM3QyDzHHjh2juLiYU6dOWWneNObNm0dWVhbz5s0jPDwcm81mrPITkCaE+MFs26YJklI+A5QAYToZAwMD1NTUUFhYSG1tLQMDA2ab9gt2u52HHnqIgoICkpOTCQkJMVpTL7BKCPGFmXZNESSlXA3sAGzqPVJK2tvb2bRpE6WlpfT2+v1e9Avjx4/nhRdeIC8vj6ioKKM1uYG/CiF2+dqezwRJKfOBzXrZwMAA9fX1ZGVl0dra6mtTY4L4+Hi2b99OQkICNpvNaE1vCCEKfWlnyGD1BillDjpytCF18OBB0tLSfnPkADQ1NfH0009z5MgRXC6Xcb61WX2mUTGqBUkp/4zyQhbqPf39/WzZsoXi4mIrfR9z5Ofnk52dbZwSSCBdCHFwpN+OSJCU8iGgGvWFrFnOxo0b2b17dwC6PnbIy8tj/fr1xpd3LzBHCPHf4X437BCTUjqAwxjI2bp1621HDsC2bdvYuXOncbiFA4fVZ/WKkd5BH6KbHbvdbkpKSigqKgpIh8caUko2bdrEl19+idvt1hfFojyrV3gdYlLKZSjWAyjk1NXVsWLFijGf3wQaERERHD58mAceeMD4ZVsuhCg11h9CkLqEOAs41Xs6OjpYvHjxb/JrZQWxsbGUlZURGRmpJ+kyMM24JPE2xPJRyQFwuVy89dZbvxtyAFpaWnj77bdxuVx68R9Rnn0QBlmQlDIGZYtzvHpPRUUFq1atCmJ3bx0OHz5MSkqK3oq6gVghxDVNYLSgfFRyALq6uti4cWPQO3qr8Oabb9LX16f/qkVgsCIPQeqnbo1273a7+eqrrzhz5owl5RkZGVRWVnL58mVqa2vJzc31bHT5g8jISDZv3kxjYyOXL1+mrKyMxx9/3FJbDQ0NHDt2zDjLflX/2b85rZTyNeAD9Zquri6WL19OY2OjacXZ2dkUFBQMkZeWlpKbm0t/f7/pNkHZAyopKSEpKWmQ3O1289JLL/Htt9+abjMlJYWSkhIiIgZthK4TQnwIg4fYK/oaJ0+epKmpybTC8PBw8vLyvJYtW7aMnTt3Ehoaarpdh8PhlRwAm83GG2+8YbpNUKyovr7eaEUeLrRti+koZ1WeGfPu3bstzXmmTp1q/N8YhCVLlpgmKTo6ms8//9wrORpmzpxpqp8a+vr62LNnj/GLlqRy4rGgNH3ptWvXOHHihCWF169fH7WOGZKio6M5cOAA06dPH7FeR0eHz3004ujRo3R2dhqtKA1uEvSkvuT48eOWN75aW1uprKwctZ4vJPlKDsBnn31mqp96dHd3U11dbRQ/CWBTj4PnaFKXy8XRo0ctKwPIycmhpaVl1HojkWSGnNraWjZv3jxqvZFQXl5uHGZzpJQRNpSz8hBQ3j+9vb1+b7ZfuXKFtLQ0yySZIaeqqopVq1bR09PjV5+rqqro7+/XD7MQINWG+nLW0N7ebvncSo/W1lZLJJkhp7KykoyMjIAcKV26dMlbO0k2FC8LQLGgn376adTjYF9hlqRdu3aZIiczM9Nvy9Hgdrs5f/68UfygDcUFBVAIsjIxHAlmSHriiSduCTkazp8/b9wrmmpD8c/xWM33338fUKVgjqTRECxyAH788Uej6F4bivMSQgiklJw+fTrgiiEwJAWTHIDm5mbj6yXGhs5NxWazBXXfxx+Sgk0OwMWLF42iiUM2zIJ9MmqFpLEgB7w/u08Hh/8v0I6p9cNsCEGaG0mw4HQ6OXToELGxQ9yJhsXcuXPZs2cP48ePH72yH/C2yLahuK4BylzA6XQOqRQoWCFHw1iQNGXKFKOow4biautBQkJCUJT7Q46GYJMUFxdnPAq6ZkPZpAeUT31ycnLAFQeCHA3BJEkzDh1JF20ovnyegmnTpgVUqRlyvvnmG59m8sEi6b777jNaULMNxYMdCDxBZsgpLy9n9erVpKen3xKS7HY7sbGxRoLqbSju/R7ExMRw1113+a3QLDlZWVn09/fT1tZmiqR9+/YRFRUVkP46HEN8GOpswEkU934AwsLCSElJ8UvZ3XffbYkcDWZImjNnDvv37/fbkhYtWmT0H3IBJ21qYEgVKEMsJCSExYsX+6WsqKjIMjkazJD08MMPWz7V0LBo0SLjuV2VEKJbmygeMVa2OmF0Op3MnTt31HojkaPBDEnPPfecqX7q4XA4mD17tlF8BG7OpA9pUiEEMTExLFiwwJKySZMmjVrHF3I0+ErSxIlDQkN8xpIlS7z9/hCoBAkhGgGPG5rdbiczMxO73W5aWXNzM93dw4dzmSFHQ1tbGytWrKCurm7YOj/8YNpHHFDchjMyMoyueXUqJ4PWYju1CyEEqampxMfHm1bY29vLu+++67WstLTUNDkaOjs7WblypVeS3G635VON5ORkEhMTjZ/3j7ULPUF7Ac+udUREBDk5PnnKDkFxcTH5+fmeLY2rV69SWFjIunXrLJ/LA9y4cYPnn3+evXv3ejbYGxoayMzMtHQuD7BmzRrCwsL0ohsoXABD/YPeAf6uXtPd3c2zzz5LQ0ODJeVwc6cyGPC37dTUVEpKSowE/VMI8Q+PDn2J6kDVghrzJaWkurqatLRBJ9O/C9jtdsrLy0lISPDdgUot2Kq755FHHiE9PX0s+jymyMnJIS4uzijeqicHfHTi7OzsZOnSpVy6dClY/R1TTJ8+nS+++MK4RGkFEkZ14lQrrNHd43A42L59+4huLbcLIiMj+fjjj4mMHBIDvMZb0J3XPWnVX3if7p5Zs2ZRWFg4XPjjbYPi4mJvq/b/ePORhpE37V8DLngq2mwsW7aMDRs23JYkCSF45513WLhwoTGGrBlYO9zvhiVICNEJPIMS8OFZyK5du5bXX389QN0eGwghKCgoID093bgg7QVWqM/qFSMe+6hRMC+ihA55SMrNzSU/f4jP9W8S48aNY8uWLbzyyivG5YQEXhwp0gd8jDhUg8/e193jcrn4+uuvWb9+Pb/++qvV/gcVDoeD4uJiFixY4C3qMFcIMWpkjuWQTC1RwIULF1i9ejVnz5411flgY9asWezYsYN77rnHWxS0zyGZfgX1grJQ7Orq4r333mPfvn0Bj483i6ioKF5++WWys7OZMGHCoNQWBDOoV4MaFr4fJRhNk+Fyuaivr2fbtm2cOHGCvr4+s037BbvdzmOPPUZ+fj7333//rQkL16AmFjgITDfI6evr49SpUxQVFXH8+HErzZvG/PnzycvLIykpiXHjxgFDMjD8iBKfGvzEAhrUJckHwF90Mk95X18fjY2NfPLJJ1RUVHD16lWrqrzC6XSycOFCMjMzmTFjBqGhocPNzz5lrFNT6KEmN/kInSufrgyXy0V7ezs1NTWUlpZSU1NjyQcpNDSUyZMnM3v2bJ566ikSExOZNGmSt6Gk4QKQfcuSm+gxUnoctRxQfLAHBga4fv06LS0tNDc3c+7cOZqamrh48SLt7UranzvuuIPJkycTHx9PfHw8cXFxTJkyhYkTJxIaGjposueFnN9Wehw9RkuwpNYZlFPImHTJ+MDaJ3qU5EoQpARLQYG8maLrOx9SbPmbpuv2SdHlDfI2T/I2pstyeRumCfwfvERm/an+tUAAAAAASUVORK5CYII=";
                // The embedded bitmap used for the close button.
                byte[] iconBytes = Base64.decode(encoded, Base64.DEFAULT);
                final Bitmap icon = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);

                ImageView closeView = new ImageView(getContext());
                closeView.setLayoutParams(closeButtonLayout);
                // The 12-unit padding on each side leaves 48 − 24 = 24 units for the icon inside a
                // larger touch area.
                closeView.setPadding(scaler.scale(12), scaler.scale(12), scaler.scale(12), scaler.scale(12));
                closeView.setImageBitmap(icon);
                closeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes only this overlay; a GetImage still in flight may later set a
                        // bitmap on the detached image view.
                        Peldelix.getController().removeCustomView(frameLayout);
                    }
                });

                frameLayout.addView(closeView);
            }
        });

        // Added after the text view, so both children sit stacked in the FrameLayout; setMessage
        // hides one of them.
        frameLayout.addView(messageImage);

        // date..............
        dateView = new TextView(context);
        dateView.setId(ID_DATE);
        dateView.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));

        dateView.setPadding(scaler.scale(1), scaler.scale(1), scaler.scale(1), scaler.scale(1));
        // The size is given in pixels because scaleText already returns a scaled pixel value.
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(14));
        dateView.setTextColor(0xFF786950);

        addView(dateView);
    }

    /**
     * Sets which side the message sits on. A branch runs on the first call, or when the value
     * flips. For example, calling true then true runs the own branch once; the second call only
     * stores the flag and asks for a layout.
     */
    public void isMine(boolean mine)
    {

        // The first half covers the first call with true; the second half covers a switch from
        // false to true.
        if((!isMineWasCalled && mine) || (!isMine && mine)) { // for me

            setGravity(Gravity.RIGHT);

            // Avatar............................................................................
            avatar.setVisibility(View.GONE);
            // Clears any avatar left from an earlier message from another person shown in this
            // reused row.
            avatar.setBitmap(null);

            // Own messages drop the avatar and pin the container to the right edge of the row.
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rootParams.setMargins(scaler.scale(8), scaler.scale(4), scaler.scale(8), 0);
            rootParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            frameLayout.setLayoutParams(rootParams);

           // Text message......................................................................

            CompatibilityManager.viewSetBackground(messageTextView, NinePatchDrawable.createFromAsset(getResources(), ownBubble));
            // The padding here is mirrored in the other branch: 10 on the left and 23 on the right
            // here, and 23 on the left there.
            messageTextView.setPadding(scaler.scale(10), scaler.scale(8), scaler.scale(23), scaler.scale(8));
            messageTextView.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(16));
            messageTextView.setTextColor(0xFFFFFFFF);

            RelativeLayout.LayoutParams paramDateMessage = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramDateMessage.setMargins(scaler.scale(12), scaler.scale(2), scaler.scale(12), scaler.scale(4));
            paramDateMessage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Places the date under the message and lines up its right edge with the message's
            // right edge.
            paramDateMessage.addRule(RelativeLayout.BELOW, ID_MESSAGE);
            paramDateMessage.addRule(RelativeLayout.ALIGN_RIGHT, ID_MESSAGE);
            dateView.setLayoutParams(paramDateMessage);

        }
        else if (((!isMineWasCalled && !mine) || (isMine && !mine))) { // other (not you) person

            // The else branch covers the first call with false and a switch from true to false.
            setGravity(Gravity.LEFT);

            CompatibilityManager.viewSetBackground(messageTextView, NinePatchDrawable.createFromAsset(getResources(), otherBubble));
            messageTextView.setPadding(scaler.scale(23), scaler.scale(8), scaler.scale(10), scaler.scale(8));
            messageTextView.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(16));
            messageTextView.setTextColor(0xFF333333);

            // Avatar............................................................................
            avatar.setVisibility(View.VISIBLE);

            // Other people's messages sit to the right of the visible avatar.
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rootParams.setMargins(scaler.scale(8), scaler.scale(4), scaler.scale(8), 0);
            rootParams.addRule(RelativeLayout.RIGHT_OF, ID_AVATAR);
            frameLayout.setLayoutParams(rootParams);

            // date...................................................................................

            RelativeLayout.LayoutParams paramDateMessage = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramDateMessage.setMargins(scaler.scale(12), scaler.scale(2), scaler.scale(12), scaler.scale(4));
            paramDateMessage.addRule(RelativeLayout.RIGHT_OF, ID_AVATAR);
            paramDateMessage.addRule(RelativeLayout.BELOW, ID_MESSAGE);
            // The date sits under the message with its left edge lined up with the message,
            // mirroring the own branch.
            paramDateMessage.addRule(RelativeLayout.ALIGN_LEFT, ID_MESSAGE);
            dateView.setLayoutParams(paramDateMessage);
        }

        // Both flags are stored after the branches, so the branch tests above compare against the
        // previous call.
        isMineWasCalled = true;
        this.isMine = mine;

        // New layout params and rules take effect only on the next layout pass, so one is
        // requested here.
        requestLayout();
    }

    /**
     * Fetches the avatar at the fixed size set in the constructor. A later call supersedes an
     * earlier one through the view tag.
     */
    public void setAvatar(String url){
        // The requested size is the avatar's fixed size, known before the row is laid out.
        GetImage getImageOperation = new GetImage(url, avatar.getLayoutParams().width, avatar.getLayoutParams().height);
        // Each call makes a new observer object, so identity comparison against the tag tells
        // requests apart.
        OperationObserver observer = new OperationObserver(true) {

            @Override
            protected void onSuccess(OperationBase operation) {
                // ignore results of requests superseded by a newer one
                if (avatar.getTag() == this) {
                    // The bitmap is set only when this observer is still the avatar's tag;
                    // otherwise a newer setAvatar call owns the view.
                    avatar.setBitmap(((GetImage) operation).bitmap);
                }
            }

            // On failure the avatar keeps whatever it showed before, which may be a previous
            // bitmap or none.
            @Override
            protected void onFailure(OperationBase operation) {

            }
        };
        getImageOperation.setObserver(observer);
        // The tag is set before the operation is sent, so the observer already counts as the
        // current one when its result arrives.
        avatar.setTag(observer);
        OperationHandler.getInstance().sendOperation(getImageOperation);
    }

    /**
     * Shows the body of msg as an image address when the type is 4, and as text for any other
     * type.
     */
    public void setMessage(MessageWithDate msg){
        type = msg.getType();
        switch (type){
            case 4: // image message
                messageTextView.setVisibility(View.GONE);
                messageImage.setVisibility(View.VISIBLE);
                // For image messages the body string is used as the image address passed to
                // GetImage and ChatImageCache.
                setImage(msg.getMessage().getBody());
                break;

            default: // text message
                messageTextView.setVisibility(View.VISIBLE);
                messageImage.setVisibility(View.GONE);
                // setText also clears url, so the field describes only the current message.
                setText(msg.getMessage().getBody());
                break;
        }
    }

    /**
     * Sets the label under the message as "nick, time", or only the time when nick is null.
     */
    public void setDate(String nick, long epoch){
        String time;
        // Both times are shifted to local time and cut into whole days since the epoch by integer
        // division, so day boundaries fall at local midnight. For example, now = 172800000 ms
        // (day 2) and epoch = 86400000 ms (day 1) in UTC give 1, which selects the "yesterday"
        // format. A future timestamp gives a negative value and falls through to the full date
        // format.
        long now = System.currentTimeMillis();
        TimeZone zone = TimeZone.getDefault();
        long days = ((now + zone.getOffset(now)) / (1000 * 60 * 60 * 24)) - ((epoch + zone.getOffset(epoch)) / (1000 * 60 * 60 * 24));
        if(days == 0){
            // Same local day: only hours and minutes, for example "09:30".
            time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(epoch));
        }
        else if(days == 1){
            // Previous local day: the time followed by the localised word for yesterday.
            time = new SimpleDateFormat("HH:mm, ", Locale.getDefault()).format(new Date(epoch)) + " " + Localisation.getStrings().ChatViewTimestampYesterday;
        }
        else {
            // Two or more days ago, or in the future: time, day of month and short standalone
            // month name, for example "09:30, 5 Mar" in an English locale.
            time = new SimpleDateFormat("HH:mm, d LLL", Locale.getDefault()).format(new Date(epoch));
        }

        if(nick == null){
            dateView.setText(time);
        }
        else{
            // The nick is put in front of the time without a length limit, so a long name widens
            // the label.
            dateView.setText(nick + ", " + time);
        }
    }

    /**
     * Shows plain text and clears url, which only image messages use.
     */
    private void setText(String body) {
        url = null;
        messageTextView.setText(body);
    }

    private void setImage(final String url){
        // Stored for the fullscreen viewer that opens when the thumbnail is tapped.
        this.url = url;
        // A cache hit shows the stored bitmap at once with no request and no placeholder.
        if(ChatImageCache.get(url) != null) {
            // Zero padding lets a real bitmap fill the whole 182 by 140 box.
            messageImage.setPadding(0, 0, 0, 0);
            messageImage.setImageBitmap(ChatImageCache.get(url));
            // Supersedes a download this row still waits for, so its late answer is ignored.
            messageImage.setTag(null);
        }
        else{
            // Padding shrinks the placeholder inside the box: 182 − 2·66 = 50 by 140 − 2·50 = 40
            // scaled units, centred on the background colour.
            messageImage.setPadding(scaler.scale(66), scaler.scale(50), scaler.scale(66), scaler.scale(50));
            messageImage.setImageBitmap(imagePlaceholder);
            // Asks for the thumbnail's layout size, which the constructor fixed, so the values are
            // known before the row is laid out.
            GetImage getImageOperation = new GetImage(url, messageImage.getLayoutParams().width, messageImage.getLayoutParams().height);
            // A new observer for each request, compared by identity with the image view's tag like
            // in setAvatar.
            OperationObserver observer = new OperationObserver(true) {

                @Override
                protected void onSuccess(OperationBase operation) {
                    // ignore results of requests superseded by a newer one
                    if (messageImage.getTag() == this) {
                        // The result is cached under the url given to this call, not the field, so
                        // a later setImage on this row cannot change the key.
                        ChatImageCache.add(url, ((GetImage) operation).bitmap);
                        messageImage.setPadding(0, 0, 0, 0);
                        messageImage.setImageBitmap(((GetImage) operation).bitmap);
                    }
                }

                // On failure the padded placeholder stays and nothing is cached, so the next
                // setImage for this url requests it again.
                @Override
                protected void onFailure(OperationBase operation) {

                }
            };
            getImageOperation.setObserver(observer);
            // Replaces any earlier observer, so a still-running download for a previous message in
            // this row can no longer paint over the new one.
            messageImage.setTag(observer);
            OperationHandler.getInstance().sendOperation(getImageOperation);
        }
    }
}
