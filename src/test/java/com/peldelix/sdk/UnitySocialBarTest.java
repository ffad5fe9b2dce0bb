/*
 * Checks that opening the social bar from the Unity side goes full screen and that the Unity
 * listeners hear the signed-in player. The identity observer stores the player's guid, and the
 * profile listener records the tapped user and returns false. After a post, the feed is opened and
 * an avatar tapped. The list must then hold the post, one layer change and the profile of the
 * stored guid, and no UserProfile view may be shown.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peldelix.sdk.UI.content.UserProfile;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * U5: openSocialBar from C#, and the layer state, open profile and user identity listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitySocialBarTest {

    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Set by the identity observer and read by the test thread, hence volatile.
     */
    private volatile String me;

    @Test
    public void theFeedOpensAndTheListenersHearThePlayer() {
        UnitySDKActivity activity = UnitySupport.start(null);
        UnitySDK unity = UnitySDK.getInstance();
        // Registered before signIn so that the sign-in reaches the observer and me holds the guid
        // before the assertion.
        unity.setUserIdentityObserver(identity -> me = identity.getGuid());
        unity.setOnLayerStateChangedListener((previous, current) -> heard.add("layer " + current));
        unity.setOnOpenProfileListener(userId -> {
            heard.add("profile " + userId);
            return false;
        });
        UnitySupport.signIn("fb-5");
        unity.postActivity("Reached level 3", null, null, new UnityOperationObserver() {
            @Override
            public void onSuccess(String output) {
                heard.add("posted");
            }

            @Override
            public void onFailure() {
            }
        });
        TestSupport.waitFor(() -> heard.contains("posted"));

        unity.openSocialBar(Peldelix.VIEW_ACTIVITIES, Collections.singletonMap(Peldelix.PROPERTY_TITLE, "Level 3"));
        // The only post is the player's own, so tapping the avatar sends the guid held in me to
        // the profile listener.
        UnitySupport.shown(activity, view -> "User Avatar".equals(view.getContentDescription())).performClick();
        // Runs the click's main-looper work before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[posted, layer " + Peldelix.LAYER_STATE_FULL_SCREEN + ", profile " + me + "]", heard.toString());
        // The listener answered false, so the SDK leaves the profile to the game
        assertNull(UnitySupport.find(activity.getWindow().getDecorView(), view -> view instanceof UserProfile));
    }
}
