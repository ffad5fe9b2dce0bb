/*
 * Checks how server errors affect the session. A save request fails on its own when no user is
 * signed in, and the session guid stays the same. A session guid the server does not know is
 * replaced, the request is retried and answered, and the game is authenticated again on the new
 * session.
 */
package com.peldelix.sdk.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PeldelixCommunicationTest {

    @Test
    public void aRejectedSessionIsMadeAgainAndTheRequestRetried() {
        ApiServer server = TestSupport.server();
        String friend = server.newProviderPlayer("facebook", "2002").guid;
        TestSupport.startGame();
        Session session = Session.getInstance();
        String sessionGuid = session.get(Session.Entity.Type.SESSION).getGuid();

        // Another error (4xxx, no user for a save) is the request's failure; the session stays
        TestSupport.Result save = new TestSupport.Result();
        Peldelix.getInstance().getLastSave(save);
        assertFalse(save.await().success);
        assertEquals(sessionGuid, session.get(Session.Entity.Type.SESSION).getGuid());

        // A session the server does not know (1001)
        session.put(Session.Entity.Type.SESSION, "unknown", "unknown");
        TestSupport.Result guid = new TestSupport.Result();
        Peldelix.getInstance().getGuid("facebook", "2002", guid);
        // The request still returns the friend's guid, so it was retried after the new session was
        // made.
        assertEquals(friend, guid.await().output);
        String newSession = session.get(Session.Entity.Type.SESSION).getGuid();
        assertNotEquals("unknown", newSession);
        // and the game is authenticated again, on the new session
        TestSupport.waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("update sessions/" + newSession + " {\"entity\":\"game\"")));
    }
}
