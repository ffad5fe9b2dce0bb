/*
 * Drives the Unity bridge's keyed saves and session reset against the test server. The test starts
 * the player and signs in, saves three keys, then asks for four keys and the last save through
 * observers that all write into one sorted map. It waits for five answers and compares the map's
 * printed form. Last, it clears the session and waits for a game entity on a session guid that
 * differs from the one before.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * U3: keyed saves from C#, read back by key, and clearSession.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityCloudSaveTest {

    /**
     * A TreeMap prints its keys in sorted order, so the expected string does not depend on the
     * order in which the asynchronous answers arrive.
     */
    private final Map<String, String> read = new TreeMap<>();

    @Test
    public void savesAreReadBackByTheirKeyOnlyAndClearSessionMakesANewSession() {
        UnitySupport.start(null);
        UnitySupport.signIn("fb-3");
        UnitySDK unity = UnitySDK.getInstance();
        unity.save("level", "{\"level\":3}");
        unity.save("stars", "7", true);
        // Kept by Unity alone
        unity.save("sound", "off", false);
        // "coins" was never saved and "sound" was saved with false, and both come back as
        // "failure".
        for (String key : new String[] {"level", "stars", "sound", "coins"}) {
            unity.getSave(key, observer(key));
        }
        unity.getLastSave(observer("last"));
        // Five answers are expected: four keys plus "last".
        TestSupport.waitFor(() -> read.size() == 5);
        assertEquals("{coins=failure, last=failure, level={\"level\":3}, sound=failure, stars=7}", read.toString());

        Session session = Session.getInstance();
        String before = session.get(Session.Entity.Type.SESSION).getGuid();
        unity.clearSession();
        TestSupport.waitFor(() -> session.has(Session.Entity.Type.GAME) && !before.equals(session.get(Session.Entity.Type.SESSION).getGuid()));
    }

    private UnityOperationObserver observer(final String key) {
        return new UnityOperationObserver() {
            @Override
            public void onSuccess(String output) {
                read.put(key, output);
            }

            @Override
            public void onFailure() {
                read.put(key, "failure");
            }
        };
    }
}
