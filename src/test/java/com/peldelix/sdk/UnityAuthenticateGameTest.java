package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peldelix.sdk.UI.content.Authenticate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * U2: authenticateGame from C# adds the layer, authenticates the game once and replays the
 * activity's launch intent.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityAuthenticateGameTest {

    @Test
    public void authenticatesOnceAndReplaysTheLaunchIntentOnTheLayer() {
        UnitySDKActivity activity = UnitySupport.start(UnitySupport.PUSH);
        assertEquals(TestSupport.GAME_KEY.substring(20), Session.getInstance().get(Session.Entity.Type.GAME).getGuid());
        // The launched push opens an activity, so the SDK's login screen comes up on the layer
        UnitySupport.shown(activity, view -> view instanceof Authenticate);

        // A second call is ignored: this key would be refused for its length
        UnitySDK.getInstance().authenticateGame("not a game key");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
