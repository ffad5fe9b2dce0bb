/*
 * Checks that posts and screenshots handed over from the Unity side as PNG bytes reach the SDK.
 * Two posts must both succeed: one without an image and one with a 64x48 PNG. Then two screenshots
 * must each appear as the post view's picture, told apart by width. The first comes from a
 * screenshot listener answering with 40-pixel-wide bytes. The second is a 24-pixel-wide image set
 * directly.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * U4: posts and screenshots from C#, whose images come as PNG bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScreenshotTest {

    private final List<String> results = new ArrayList<>();

    @Test
    public void postsAndScreenshotsTakeUnitysPngBytes() {
        UnitySDKActivity activity = UnitySupport.start(null);
        UnitySupport.signIn("fb-4");
        UnitySDK unity = UnitySDK.getInstance();
        unity.postActivity("Reached level 3", null, "level", observer("text"));
        unity.postActivity("My castle", UnitySupport.png(64, 48), "castle", observer("image"));
        TestSupport.waitFor(() -> results.size() == 2);
        // The two posts finish in no fixed order, so sorting gives a stable string to compare.
        Collections.sort(results);
        assertEquals("[image posted, text posted]", results.toString());

        // The SDK asks Unity for a screenshot, then posts it
        unity.setOnTakeScreenshotListener(listener -> listener.onScreenshotTaken(UnitySupport.png(40, 30)));
        // The listener reaches Peldelix asynchronously, so the test waits before asking for a
        // screenshot.
        TestSupport.waitFor(() -> Peldelix.getInstance().getOnTakeScreenShotListener() != null);
        Peldelix.getInstance().takeScreenshot();
        unity.postScreenshot();
        // A width of 40 shows the picture was decoded from the listener's bytes.
        UnitySupport.shown(activity, view -> isScreenshot(view, 40));

        // Setting the image directly makes the next post use these 24-pixel-wide bytes, with no
        // call to the listener.
        unity.setScreenshotImage(UnitySupport.png(24, 16));
        unity.postScreenshot(Collections.singletonMap(Peldelix.PROPERTY_TITLE, "Castles"));
        UnitySupport.shown(activity, view -> isScreenshot(view, 24));
    }

    /**
     * The post view's picture, decoded from Unity's bytes.
     */
    private static boolean isScreenshot(View view, int width) {
        // The description is checked first, so only the view described as "Screenshot" is cast to
        // an ImageView holding a BitmapDrawable.
        return "Screenshot".equals(view.getContentDescription()) && ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth() == width;
    }

    private UnityOperationObserver observer(final String post) {
        return new UnityOperationObserver() {
            @Override
            public void onSuccess(String output) {
                results.add(post + " posted");
            }

            @Override
            public void onFailure() {
                results.add(post + " failed");
            }
        };
    }
}
