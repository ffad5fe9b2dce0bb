/*
 * Checks GCM registration after sign-in. Once a player logs in, the SDK starts the registration
 * service with the game key from index 20 on as the sender. The test then broadcasts an error
 * reply that also carries an id, followed by a clean reply. Only the clean token may be stored for
 * that user on the server, and the error must be logged.
 */
package com.peldelix.sdk.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.TestSupport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    @Test
    public void theSignedInPlayersTokenGoesToTheServerAndAnErrorSendsNothing() {
        ApiServer server = TestSupport.server();
        TestSupport.startGame();
        TestSupport.logIn("facebook", "1001");
        Application application = RuntimeEnvironment.getApplication();
        // The service starts asynchronously after login, so the test waits for it before taking
        // it.
        TestSupport.waitFor(() -> shadowOf(application).peekNextStartedService() != null);
        Intent register = shadowOf(application).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals(TestSupport.GAME_KEY.substring(20), register.getStringExtra("sender"));

        // GCM answers: an error, which wins over an id that comes with it, then a registration
        application.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE").putExtra("registration_id", "wrong"));
        application.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "token-1"));
        String me = Session.getInstance().get(Session.Entity.Type.USER).getGuid();
        TestSupport.waitFor(() -> !server.pushTokens(me).isEmpty());
        // Exactly one token is stored, so the error reply added none.
        assertEquals(List.of("token-1"), server.pushTokens(me));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Error when registering for GCM: SERVICE_NOT_AVAILABLE")));
    }
}
