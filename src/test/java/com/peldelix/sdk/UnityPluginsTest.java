/*
 * Tests plug-ins registered from the Unity side. One is an invite plug-in that records its
 * arguments and reports a click and two invited friends. The other is an auth plug-in that
 * forwards verify and clear to the bridge's own identity calls. The test invites through the
 * provider and waits for three entries in heard and one invite on the server. It then looks up the
 * auth plug-in through PluginManager, as the SDK's login button does, and checks that verifying
 * and clearing flip isUserAuthenticated.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.plugins.InvitePlugin;
import com.peldelix.sdk.plugins.PluginManager;
import com.peldelix.sdk.plugins.utils.AuthPluginUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * U6: plug-ins that C# registers, invites through a provider, and a player's identity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginsTest {

    /**
     * Callbacks add to this list from other threads while waitFor reads it, hence a copy-on-write
     * list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Test
    public void unitysPluginsInviteAndVerifyThePlayer() {
        UnitySDKActivity activity = UnitySupport.start(null);
        UnitySDK unity = UnitySDK.getInstance();
        unity.setOnInviteFriendsListener(new UnityInviteFriendsObserver() {
            @Override
            public void onInvitedFriends(int amount) {
                heard.add("invited " + amount);
            }

            @Override
            public void onInviteFriendsIntent() {
                heard.add("inviting");
            }
        });
        unity.registerInvitePlugin("unitychat", new InvitePlugin() {
            @Override
            public void inviteFriends(Context context, String subject, String text, Bitmap image, InviteFriendsObserver observer) {
                heard.add(subject + " / " + text + " / " + image.getWidth());
                // onClicked turns into the listener's "inviting" entry, and onComplete with two
                // ids into "invited 2".
                observer.onClicked();
                observer.onComplete("invite-1", Arrays.asList("friend-1", "friend-2"));
            }

            @Override
            public boolean isAvailableForDevice(Context context) {
                return true;
            }
        });
        unity.registerAuthPlugin("facebook", new AuthPlugin() {
            @Override
            public void verifyIdentity(Context context, VerifyIdentityObserver callback, boolean forcePrompt) {
                // Verifying goes back through the bridge with a fixed provider id, so sign-in runs
                // through the SDK's usual identity path.
                unity.verifyUserIdentity("facebook", AuthPluginUtils.createMap("fb-6", "token", "fb-6", 0), callback);
            }

            @Override
            public void clearIdentity(Context context, ClearIdentityObserver callback) {
                unity.clearUserIdentity("facebook", null, callback);
            }

            @Override
            public boolean isAvailableForDevice(Context context) {
                return true;
            }
        });
        assertTrue(Arrays.asList(unity.getSupportedInviteProviders()).contains("unitychat"));

        unity.inviteFriendsUsingProvider("unitychat", "Come and play", "Word Quest", UnitySupport.png(64, 48));
        // Three entries are expected: the plug-in's own line, "inviting" and "invited 2". The
        // server must also hold exactly one invite.
        TestSupport.waitFor(() -> heard.size() == 3 && TestSupport.server().invites().size() == 1);
        // The bridge's second argument reaches the plug-in as the text and its third as the
        // subject. The image keeps its 64-pixel width after the PNG bytes are decoded.
        assertEquals("[Word Quest / Come and play / 64, inviting, invited 2]", heard.toString());
        assertEquals("unitychat", TestSupport.server().invites().get(0).optString("provider"));

        // The SDK's login button reaches the game's own provider
        AuthPlugin facebook = PluginManager.getInstance().findPluginForProvider("facebook", AuthPlugin.class);
        facebook.verifyIdentity(activity, observer("verified"), true);
        TestSupport.waitFor(() -> heard.contains("verified") && Peldelix.getInstance().isUserAuthenticated());
        facebook.clearIdentity(activity, () -> heard.add("cleared"));
        TestSupport.waitFor(() -> heard.contains("cleared") && !Peldelix.getInstance().isUserAuthenticated());
    }

    /**
     * Records the given word on success and the error's text on failure, so a failed sign-in never
     * adds the awaited word.
     */
    private AuthPlugin.VerifyIdentityObserver observer(final String result) {
        return new AuthPlugin.VerifyIdentityObserver() {
            @Override
            public void onComplete() {
                heard.add(result);
            }

            @Override
            public void onError(Exception error) {
                heard.add(error.toString());
            }
        };
    }
}
