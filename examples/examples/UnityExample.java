/*
 * Plays the calls a Unity game's C# code makes on UnitySDK, in order, and prints what comes back.
 * Listener and observer callbacks report through say, which prints a line and adds it to results.
 * await then blocks until a running total of results is reached, so each step's count must match
 * the number of say lines that step yields. layerState is written by the layer listener, and the
 * test waits on it before it probes the hit mask.
 */
package examples;

import android.content.Context;
import android.graphics.Bitmap;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.UnityInviteFriendsObserver;
import com.peldelix.sdk.UnityOperationObserver;
import com.peldelix.sdk.UnitySDK;
import com.peldelix.sdk.UnitySDKActivity;
import com.peldelix.sdk.UnitySDKNativeActivity;
import com.peldelix.sdk.UnitySupport;
import com.peldelix.sdk.UI.components.FacebookButton;
import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.plugins.InvitePlugin;
import com.peldelix.sdk.plugins.utils.AuthPluginUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A Unity game's start: the player launches UnitySDKActivity and the game's C# code calls UnitySDK.
 * C# implements the observer interfaces through AndroidJavaProxy; plain Java implementations stand
 * for them here. Prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    /**
     * Written by the layer-state listener and read inside waitFor to see when the layer has gone
     * full screen.
     */
    private int layerState;
    /**
     * A synchronized list, so say can add from any thread while await reads its size.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void run() {
        TestSupport.server();
        UnitySDKActivity activity = Robolectric.buildActivity(UnitySDKActivity.class).setup().get();
        UnitySDK unity = UnitySDK.getInstance();

        // C#: listeners
        unity.setOnLayerStateChangedListener((previousState, currentState) -> {
            System.out.println("layer state: " + previousState + " -> " + currentState);
            layerState = currentState;
        });
        unity.setOnOpenProfileListener(userId -> {
            System.out.println("open profile asked for " + userId);
            return true;
        });
        unity.setUserIdentityObserver(identity -> System.out.println("user identity: " + (identity == null ? null : identity.getGuid() + " " + identity.getDisplayName())));
        unity.setOnInviteFriendsListener(new UnityInviteFriendsObserver() {
            @Override
            public void onInvitedFriends(int amount) {
                say("invited friends: " + amount);
            }

            @Override
            public void onInviteFriendsIntent() {
                say("invite started");
            }
        });

        // C#: the game's own providers
        unity.registerAuthPlugin("facebook", new AuthPlugin() {
            @Override
            public void verifyIdentity(Context context, VerifyIdentityObserver callback, boolean forcePrompt) {
                // The game logs the player in with its provider, then hands the identity over.
                say("facebook plugin: verifyIdentity");
                // The plugin passes its own callback on, so whoever called verifyIdentity learns
                // when the SDK has verified the user.
                UnitySDK.getInstance().verifyUserIdentity("facebook", AuthPluginUtils.createMap("fb-1001", "fb-token", "fb-1001", 0), callback);
            }

            @Override
            public void clearIdentity(Context context, ClearIdentityObserver callback) {
                UnitySDK.getInstance().clearUserIdentity("facebook", null, callback);
            }

            @Override
            public boolean isAvailableForDevice(Context context) {
                return true;
            }
        });
        unity.registerInvitePlugin("unitychat", new InvitePlugin() {
            @Override
            public void inviteFriends(Context context, String subject, String text, Bitmap image, InviteFriendsObserver observer) {
                // The image is printed as its size, 64x48 for the PNG made below.
                say("unitychat invite: subject=" + subject + " text=" + text + " image=" + (image == null ? null : image.getWidth() + "x" + image.getHeight()));
                // The plugin reports the click, then completion with one id and two friends.
                observer.onClicked();
                observer.onComplete("unitychat-1", Arrays.asList("friend-1", "friend-2"));
            }

            @Override
            public String getTitle() {
                return "Unity Chat";
            }

            @Override
            public boolean isAvailableForDevice(Context context) {
                return true;
            }
        });

        // C#: authenticateGame
        System.out.println("hitsLayer(5, 5) before authentication: " + unity.hitsLayer(5, 5));
        unity.authenticateGame(TestSupport.GAME_KEY);
        TestSupport.waitFor(() -> Peldelix.getInstance().isGameAuthenticated());
        System.out.println("game authenticated, layer on " + activity.getClass().getSimpleName());

        // C#: a user's identity through a provider
        unity.verifyUserIdentity("facebook", AuthPluginUtils.createMap("fb-1001", "fb-token", "fb-1001", 0), new AuthPlugin.VerifyIdentityObserver() {
            @Override
            public void onComplete() {
                say("verifyUserIdentity: complete");
            }

            @Override
            public void onError(Exception error) {
                say("verifyUserIdentity: " + error);
            }
        });
        // Waits for the single line that either onComplete or onError writes.
        await(1);

        // C#: saves
        unity.save("level", "{\"level\":3}");
        unity.save("settings", "{\"sound\":false}", false);
        unity.save("progress", "{\"stars\":7}", true);
        unity.getSave("level", observer("getSave(level)"));
        unity.getSave("progress", observer("getSave(progress)"));
        unity.getSave("settings", observer("getSave(settings)"));
        // Keyed saves leave the default id, which getLastSave reads, alone
        unity.getLastSave(observer("getLastSave"));
        // Four lines: the three getSave observers and getLastSave each say once.
        await(4);

        // C#: posts, text and a PNG from the game
        byte[] png = UnitySupport.png(64, 48);
        unity.postActivity("Reached level 3", null, "level", observer("postActivity(text)"));
        unity.postActivity("My castle", png, "castle", observer("postActivity(image)"));
        // One line for each of the two posts.
        await(2);
        unity.setScreenshotImage(png);
        Map<String, String> properties = new HashMap<>();
        properties.put(Peldelix.PROPERTY_TITLE, "Screenshots");
        unity.postScreenshot(properties);
        // The layer listener sets layerState, and the hit mask is probed only once the layer is
        // full screen.
        TestSupport.waitFor(() -> layerState == Peldelix.LAYER_STATE_FULL_SCREEN);
        // The hit mask holds what the layer drew; Robolectric's legacy graphics draw no pixels
        System.out.println("hitsLayer(160, 240) with the layer open: " + unity.hitsLayer(160, 240));

        // C#: openSocialBar with the feed; the player taps an avatar
        properties.put(Peldelix.PROPERTY_TITLE, "Level 3");
        // The same map is reused, now with its title changed to "Level 3".
        unity.openSocialBar(Peldelix.VIEW_ACTIVITIES, properties);
        // Finds the shown view whose content description is "User Avatar" and clicks it; the
        // open-profile listener prints the request.
        UnitySupport.shown(activity, view -> "User Avatar".equals(view.getContentDescription())).performClick();

        // C#: invites
        System.out.println("supported invite providers: " + Arrays.toString(unity.getSupportedInviteProviders()));
        // await counts every say, so this count must match all the lines the invite produces,
        // including the plugin's own line.
        unity.inviteFriendsUsingProvider("unitychat", "Come and play", "Word Quest", png);
        await(3);

        // C#: clearUserIdentity, clearSession
        unity.clearUserIdentity("facebook", null, () -> say("clearUserIdentity: complete"));
        await(1);

        // C#: a view that needs a user; the player logs in with the button that uses the game's plugin
        unity.openSocialBar(Peldelix.VIEW_NOTIFICATIONS, null);
        // Clicks the shown FacebookButton; the test then waits for a user to be authenticated.
        UnitySupport.shown(activity, view -> view instanceof FacebookButton).performClick();
        await(1);
        TestSupport.waitFor(() -> Peldelix.getInstance().isUserAuthenticated());

        // The session guid is kept, so that a new session can be recognised by its different guid.
        String before = Session.getInstance().get(Session.Entity.Type.SESSION).getGuid();
        unity.clearSession();
        // Done only once a GAME entity exists again and the SESSION guid differs from the old one.
        TestSupport.waitFor(() -> Session.getInstance().has(Session.Entity.Type.GAME) && !Session.getInstance().get(Session.Entity.Type.SESSION).getGuid().equals(before));
        System.out.println("clearSession: session " + before + " replaced by " + Session.getInstance().get(Session.Entity.Type.SESSION).getGuid());

        // The other host activity
        Robolectric.buildActivity(UnitySDKNativeActivity.class).setup();
        System.out.println("UnitySDKNativeActivity started, current activity: " + UnityPlayer.currentActivity.getClass().getSimpleName());
    }

    /**
     * Labels each observer's line with the call it belongs to, so interleaved results can be told
     * apart.
     */
    private UnityOperationObserver observer(final String call) {
        return new UnityOperationObserver() {
            @Override
            public void onSuccess(String output) {
                say(call + ": onSuccess(" + output + ")");
            }

            @Override
            public void onFailure() {
                say(call + ": onFailure()");
            }
        };
    }

    /**
     * Every result is both printed and counted; await depends on that count.
     */
    private void say(String result) {
        System.out.println(result);
        results.add(result);
    }

    /** Runs the main looper until that many more results came back. */
    private int awaited;

    /**
     * The target is cumulative: after await(1) at the identity step and await(4) at the saves,
     * awaited is 5, and the wait ends once results holds at least 5 lines.
     */
    private void await(int count) {
        awaited += count;
        TestSupport.waitFor(() -> results.size() >= awaited);
    }
}
