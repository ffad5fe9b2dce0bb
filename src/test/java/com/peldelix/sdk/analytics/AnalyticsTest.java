/*
 * Checks that tracked analytics events carry the game and the signed-in user, and that signing out
 * takes the user out of them. The test signs a player in and waits until the analytics distinct id
 * equals the user's guid. It tracks an event and reads its properties back from the database where
 * Mixpanel queues events to send. After clearing the identity, it waits for a new distinct id and
 * checks that a second event has neither the old id nor the external id.
 */
package com.peldelix.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.UserSession;
import com.peldelix.sdk.plugins.utils.AuthPluginUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void eventsCarryTheGameAndTheUserToMixpanel() throws Exception {
        TestSupport.startGame();
        Peldelix peldelix = Peldelix.getInstance();
        AnalyticsProvider analytics = AnalyticsProvider.getInstance();
        peldelix.verifyUserIdentity("facebook", AuthPluginUtils.createMap("me23", "token23", "external23", 0), null);
        // Waits for both the sign-in and the switch of the distinct id to the user's guid, so the
        // guid read next belongs to the user.
        TestSupport.waitFor(() -> peldelix.isUserAuthenticated() && UserSession.getInstance().getUser().getEntityBasic().getGuid().equals(analytics.getDistinctId()));
        String guid = analytics.getDistinctId();

        analytics.track("level_done", new JSONObject().put("level", "3"));
        JSONObject properties = waitForEvent("level_done");
        assertEquals("3", properties.getString("level"));
        assertEquals(guid, properties.getString("distinct_id"));
        assertEquals("Word Quest", properties.getString("app_name"));
        assertEquals("Galvolin", properties.getString("app_developer_name"));
        // The third value given to createMap comes back as user_external_id.
        assertEquals("external23", properties.getString("user_external_id"));
        assertEquals("Native", properties.getString("peldelix_sdk"));

        // After log-out the events are no longer the user's.
        peldelix.clearUserIdentity("facebook", null, null);
        // Waiting here keeps the next event from being tracked under the old id.
        TestSupport.waitFor(() -> !guid.equals(analytics.getDistinctId()));
        analytics.track("logged_out", new JSONObject());
        properties = waitForEvent("logged_out");
        assertNotEquals(guid, properties.getString("distinct_id"));
        assertFalse(properties.has("user_external_id"));
    }

    /**
     * The properties of the event as Mixpanel keeps it to send.
     */
    private static JSONObject waitForEvent(String name) throws Exception {
        // A one-element array lets the lambda pass its result out.
        JSONObject[] found = {null};
        TestSupport.waitFor(() -> {
            // The database is reopened read-only on every poll. Until Mixpanel has written it,
            // opening or querying fails, and the catch lets waitFor poll again.
            try (SQLiteDatabase database = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("mixpanel").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor cursor = database.rawQuery("SELECT data FROM events", null)) {
                // Every row is scanned and the last matching row the cursor returns wins.
                while (cursor.moveToNext()) {
                    JSONObject event = new JSONObject(cursor.getString(0));
                    if (event.getString("event").equals(name)) {
                        found[0] = event.getJSONObject("properties");
                    }
                }
            } catch (Exception e) {
                // Not written yet
            }
            return found[0] != null;
        });
        return found[0];
    }
}
