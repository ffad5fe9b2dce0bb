package com.peldelix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Starts the API stand-in once per test JVM with a known game and points the SDK at it; starts the
 * SDK as a game's Activity does; waits for the SDK's background work while the main looper runs.
 */
public final class TestSupport {
    /** Twenty characters of game secret, then twenty of game guid. */
    public static final String GAME_KEY = "secretsecretsecret01gameguidgameguid0001";

    private static ApiServer server;

    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = new ApiServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.start();
            server.addGame(GAME_KEY, "Word Quest", "Galvolin");
            System.setProperty("peldelix.api", server.baseUrl());
        }
        return server;
    }

    /**
     * A game's Activity with the SDK started on it and the game authenticated.
     */
    public static Activity startGame() {
        server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Peldelix peldelix = Peldelix.getInstance(activity);
        peldelix.addLayerToActivity(activity);
        peldelix.onResume();
        peldelix.authenticateGame(GAME_KEY);
        waitFor(peldelix::isGameAuthenticated);
        return activity;
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
