/*
 * Checks getGuid, which maps a provider user id to a guid. A facebook id of a player on the test
 * server gives that player's guid. An unknown id still succeeds, with null output, and does not
 * fail.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuidTest {

    @Test
    public void providerIdentityGivesTheUsersGuid() {
        String friend = TestSupport.server().newProviderPlayer("facebook", "2002").guid;
        TestSupport.startGame();

        assertEquals(friend, guid("2002").output);
        TestSupport.Result nobody = guid("3003");
        assertTrue(nobody.success);
        assertNull(nobody.output);
    }

    /**
     * Blocks until the callback result arrives and returns it.
     */
    private static TestSupport.Result guid(String userId) {
        TestSupport.Result result = new TestSupport.Result();
        Peldelix.getInstance().getGuid("facebook", userId, result);
        return result.await();
    }
}
