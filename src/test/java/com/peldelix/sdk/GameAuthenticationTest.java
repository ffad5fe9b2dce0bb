/*
 * Checks authenticateGame. A key one character short is rejected on the calling thread with
 * IllegalArgumentException and leaves no GAME entity in Session. A valid key is split into a
 * secret (its first 20 characters) and a guid (the rest), and the email invite plugin becomes
 * enabled. Putting the GAME entity again triggers another read of the game, but the authentication
 * listener still fires only once.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.peldelix.sdk.plugins.InvitePlugin;
import com.peldelix.sdk.plugins.PluginManager;
import com.peldelix.sdk.util.AdvertisingIdClient;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GameAuthenticationTest {

    @Test
    public void authenticatesTheGameOnce() {
        ApiServer server = TestSupport.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Peldelix peldelix = Peldelix.getInstance(activity);
        peldelix.addLayerToActivity(activity);
        peldelix.onResume();
        final AtomicInteger authenticated = new AtomicInteger();
        peldelix.setOnGameAuthenticationListener(authenticated::incrementAndGet);

        // Once the advertising id is ready the key is checked at once, on the caller's thread
        final boolean[] ready = new boolean[1];
        // A one-element array lets the lambda set a flag that the test thread can then poll.
        AdvertisingIdClient.callWhenReady(info -> ready[0] = true);
        TestSupport.waitFor(() -> ready[0]);
        assertThrows(IllegalArgumentException.class, () -> peldelix.authenticateGame(TestSupport.GAME_KEY.substring(1)));
        assertFalse(Session.getInstance().has(Session.Entity.Type.GAME));

        peldelix.authenticateGame(TestSupport.GAME_KEY);
        final InvitePlugin email = PluginManager.getInstance().findPluginForProvider("email", InvitePlugin.class);
        TestSupport.waitFor(() -> email.isEnabled());
        Session.Entity game = Session.getInstance().get(Session.Entity.Type.GAME);
        assertEquals(TestSupport.GAME_KEY.substring(20), game.getGuid());
        assertEquals(TestSupport.GAME_KEY.substring(0, 20), game.getSecret());
        assertEquals("Email", email.getTitle());

        // The GAME entity put again runs CheckGameInfo again, which has the game cache re-read
        final String gameRead = "read games/" + game.getGuid() + " ";
        // Counts the game reads made so far, so the wait below sees a new one and not an old one.
        final long reads = server.requests().stream().filter(r -> r.equals(gameRead)).count();
        Session.getInstance().put(Session.Entity.Type.GAME, game.getGuid(), game.getSecret());
        TestSupport.waitFor(() -> server.requests().stream().filter(r -> r.equals(gameRead)).count() > reads);
        // Runs pending main-looper tasks, so any listener callback posted there has run before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one call: the second put of GAME did not fire the listener again.
        assertEquals(1, authenticated.get());
    }
}
