/*
 * Login button that draws a rounded background with a pressed state, an icon decoded from an
 * embedded base64 PNG, and a localised label. A click tells the optional observer that login has
 * started. It then looks up the AuthPlugin registered for the "facebook" provider and asks it to
 * verify identity. The plugin reports back through verifyIdentityObserver, which posts success or
 * failure to the button's observer through the Peldelix controller.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.plugins.PluginManager;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.CompatibilityManager;
import com.peldelix.sdk.util.Log;

public class FacebookButton extends LinearLayout {

    //BUTTON OBSERVER
    public interface FacebookButtonObserver {
        public void onFacebookLoginStarted();
        public void onFacebookLoginSuccess();
        public void onFacebookLoginFailure();
    }

    /**
     * Optional; every callback site checks it for null before use.
     */
    private FacebookButtonObserver facebookButtonObserver;

    public void setFacebookButtonObserver(FacebookButtonObserver observer) {
        facebookButtonObserver = observer;
    }

    public FacebookButton(Context context) {
        super(context);

        setContentDescription("Facebook Login");

        //LOAD BUTTON RESOURCES
        Utilities.Scaler scaler = new Utilities.Scaler(context);

        StateListDrawable bg = new StateListDrawable();

        RoundedDrawable pressed = new RoundedDrawable(0xff40588b, scaler.scale(3));
        RoundedDrawable notPressed = new RoundedDrawable(0xff3b5998, scaler.scale(3));

        bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
        // A negated state attribute matches when the view is not pressed, so the two entries cover
        // both cases.
        bg.addState(new int[] { -android.R.attr.state_pressed }, notPressed);

        CompatibilityManager.viewSetBackground(this, bg);

        String encoded = "iVBORw0KGgoAAAANSUhEUgAAAE4AAABOCAYAAACOqiAdAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAK6wAACusBgosNWgAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAALwSURBVHic7Zy/axRREIC/2cQfoAgHYhE0iiLBGDGVCFoJFraiiH+Ams7KQktrbUxjZymi2AeDhZyFvxVsUsRCIVipkSSg5+1YbEKCxGTf5Pb27e187b3ZN/fxZvftPhhhBaq6HRgDzgEjwDbqzTzwEXgE3BWROVUFQJZGqOpJ4AEwUEaGFWAGuAA0YVHcorSnwKby8qoELeAU0JTF8pzCV1peZoChhOye5tLyMwCMiaq+AI6VnU3FeCmq+hu/t4XSEl16vjpBJGUnUFVcnBEXZ8TFGekvO4EO8QV4ArwHpoEFsp1CA9gDHAQOAKPAzk5MWGVxCjwExtM0fd7X15drd6Cqe8n2rceB08ARy+RV3Y68Aq6IyLuNXkhVB4HzwK2QuCqKuw1cF5FWJy8a6qFqpXpVRO6UnQRU66l6MxZpUJ1SnUjT9EzeB4CFUA9VELcAHBKRz0VOEuqhCqU6XrQ0C7GvuDawW0S+Fj1Rr624yW5IsxC7uImyE/gfsYt7Yw1U1X5VvaSqk6r6Tdch9Pqxb4CnLUGqOkJ2iDzU2XSWiV3cfGiAqh4FngE7Op/OMrGXahCqugV4TMHSIH5xuwLHXwb2F5HIv8Qubmvg+IuFZLEKsW+AGyLyI+/gbp4Rx77ictNut4UuHqz3jLgiv5ysRs+I6zYuzoiLM1Lmm8M+YHatAWmarvn7KjSMudwAroUElCluNmSrkQfr9VQ1+J3WSzVjNDSg9uJUtQEMhsbVXhyG1QYuDlycGRdnxMWFoqqbgWFLbK3FAYcx7mXrLs5UpuDizOJ67Qtw1/5L3VecGRdnxMUZcXFGXJwRF2fExRlxcUZcnBEXZ8TFGXFxRlycERdnxMUZcXFGXJwRF2fExRlxcUZcnBEXZyQha5jphNFKgA13i6khrxOy/kROGPdjb2cb40n+J2A4EZE5so7Kfq9bn5/AWeBXAiAiTbKOyjNlZhU5U8AJ4AOs6HUOUTaJL7tUvwNvyXrA3xORP0tT/AVHWQSNce2cnwAAAABJRU5ErkJggg==";
        // The resulting bytes become the icon bitmap below.
        byte[] img = Base64.decode(encoded, Base64.DEFAULT);

        ImageView icon = new ImageView(context);
        // Icon is a scaled 40-unit square, and its 8-unit padding with CENTER_INSIDE shrinks the
        // bitmap to fit inside.
        icon.setLayoutParams(new LinearLayout.LayoutParams(scaler.scale(40), scaler.scale(40)));
        icon.setPadding(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));
        icon.setImageBitmap(BitmapFactory.decodeByteArray(img, 0, img.length));
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.addView(icon);

        // Zero width with weight 1 lets the label take all width left after the icon, so its
        // centred text sits in the remaining space.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        TextView label = new TextView(context);
        label.setLayoutParams(params);
        label.setText(Localisation.getStrings().LogInConnectWithFacebook);
        // Uses the single-argument setTextSize, so the size is in scaled pixels (sp) rather than
        // going through Scaler like the other sizes here.
        label.setTextSize(16);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextColor(0xffffffff);
        label.setGravity(Gravity.CENTER);
        this.addView(label);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (facebookButtonObserver != null) {
                    facebookButtonObserver.onFacebookLoginStarted();
                }
                // If no plugin is registered for the provider, nothing else happens after
                // onFacebookLoginStarted.
                AuthPlugin plugin = PluginManager.getInstance().findPluginForProvider("facebook", AuthPlugin.class);
                if (plugin != null) {
                    // The final true argument is passed on to the plugin as given.
                    plugin.verifyIdentity(getContext(), verifyIdentityObserver, true);
                }
            }
        });
    }

    /**
     * Bridges the plugin's result back to the button observer; each result is posted through the
     * controller rather than called inline.
     */
    AuthPlugin.VerifyIdentityObserver verifyIdentityObserver = new AuthPlugin.VerifyIdentityObserver() {

        @Override
        public void onComplete() {
            if (facebookButtonObserver != null) {
                Peldelix.getController().post(new Runnable() {
                    @Override
                    public void run() {
                        facebookButtonObserver.onFacebookLoginSuccess();
                    }
                });
            }
        }

        @Override
        public void onError(Exception e) {
            if (facebookButtonObserver != null) {
                Peldelix.getController().post(new Runnable() {
                    @Override
                    public void run() {
                        facebookButtonObserver.onFacebookLoginFailure();
                    }
                });
            }
            // The error is logged even when no observer is set.
            Log.e("Peldelix FacebookButton", e.toString());
        }
    };
}
