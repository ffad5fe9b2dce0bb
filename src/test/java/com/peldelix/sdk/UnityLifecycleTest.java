/*
 * Checks that static lifecycle calls made before any activity exists are harmless. It then checks
 * that a real UnitySDKActivity passes its new intent and its pause on to the SDK. The connectivity
 * receiver count is one while the game is authenticated and the activity runs, and zero after the
 * pause.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.peldelix.sdk.UI.content.Authenticate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * U1: UnitySDKActivity forwards its lifecycle to the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityLifecycleTest {

    @Test
    public void theActivityForwardsItsLifecycleAndEarlierCallsAreHarmless() {
        TestSupport.server();
        // No activity has been built yet, so these calls must neither throw nor leave a layer that
        // can be hit.
        UnitySDK.onResume();
        UnitySDK.onNewIntent(UnitySupport.PUSH);
        UnitySDK.onPause();
        assertFalse(UnitySDK.getInstance().hitsLayer(10, 10));
        // Runs whatever these calls posted to the main looper, so a delayed failure surfaces here.
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<UnitySDKActivity> player = Robolectric.buildActivity(UnitySDKActivity.class).setup();
        UnitySDK.getInstance().authenticateGame(TestSupport.GAME_KEY);
        TestSupport.waitFor(() -> Peldelix.getInstance().isGameAuthenticated());
        // Authenticating the game leaves exactly one receiver for connectivity changes.
        assertEquals(1, connectivityReceivers());

        player.newIntent(new Intent(UnitySupport.PUSH));
        UnitySupport.shown(player.get(), view -> view instanceof Authenticate);

        player.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, connectivityReceivers());
    }

    /**
     * Counts the receivers in Robolectric's record of the application whose filter has the
     * connectivity action.
     */
    private static long connectivityReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.intentFilter.hasAction("android.net.conn.CONNECTIVITY_CHANGE")).count();
    }
}
