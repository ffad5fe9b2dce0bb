/*
 * Checks that an install referrer broadcast, received before the game first starts, travels with
 * the game's authentication. The broadcast is sent and delivered first. Then the game starts, and
 * the ApiServer's recorded requests must include a session update that carries the referrer as a
 * JSON field.
 */
package com.peldelix.sdk.gms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.peldelix.sdk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void referrerIsSentWithGameAuthentication() {
        ApiServer server = TestSupport.server();
        // The store's broadcast after the install, before the game first starts
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
        // Idling the main looper delivers the queued broadcast to its receiver before startGame
        // runs.
        shadowOf(Looper.getMainLooper()).idle();

        TestSupport.startGame();
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("update sessions/") && r.contains("\"referrer\":\"utm_source=friend\"")));
    }
}
