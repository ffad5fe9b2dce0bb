package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.plugins.utils.AuthPluginUtils;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.robolectric.Robolectric;

/**
 * Starts the Unity plug-in as the player does (UnitySDKActivity, then authenticateGame from C#),
 * signs a player in through a provider, makes the PNG bytes Unity sends and finds views on screen.
 */
public final class UnitySupport {

    /**
     * Push that opens an activity; without a signed-in player the SDK asks for a login.
     */
    static final Intent PUSH = new Intent().putExtra("payload", "{\"g_nid\":\"n1\",\"aps\":{\"alert\":\"New post\"},\"uid\":\"u1\",\"a\":[\"2\",\"a1\"]}");

    static UnitySDKActivity start(Intent launch) {
        TestSupport.server();
        UnitySDKActivity activity = Robolectric.buildActivity(UnitySDKActivity.class, launch).setup().get();
        UnitySDK.getInstance().authenticateGame(TestSupport.GAME_KEY);
        TestSupport.waitFor(() -> Peldelix.getInstance().isGameAuthenticated());
        return activity;
    }

    static void signIn(String facebookId) {
        AtomicReference<String> result = new AtomicReference<>();
        UnitySDK.getInstance().verifyUserIdentity("facebook", AuthPluginUtils.createMap(facebookId, "token", facebookId, 0), new AuthPlugin.VerifyIdentityObserver() {
            @Override
            public void onComplete() {
                result.set("complete");
            }

            @Override
            public void onError(Exception error) {
                result.set(error.toString());
            }
        });
        TestSupport.waitFor(() -> result.get() != null);
        assertEquals("complete", result.get());
    }

    public static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Runs the main looper until a shown view of the activity matches.
     */
    public static View shown(Activity activity, Predicate<View> match) {
        View[] found = new View[1];
        TestSupport.waitFor(() -> (found[0] = find(activity.getWindow().getDecorView(), match)) != null);
        return found[0];
    }

    static View find(View view, Predicate<View> match) {
        if (view.isShown() && match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
