package com.peldelix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;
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
     * Signs the game's player in with an identity at a provider, as a game does, and waits until
     * the user is authenticated.
     */
    public static void logIn(String provider, String userId) {
        Peldelix.getInstance().verifyUserIdentity(provider, Collections.singletonMap("user_id", userId), null);
        waitFor(Peldelix.getInstance()::isUserAuthenticated);
    }

    /**
     * Tells the SDK's connectivity receiver, as the system does, that the network came or went.
     */
    public static void connectivity(boolean connected) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps what an SDK call gave back; await() waits for it.
     */
    public static class Result implements Peldelix.OperationObserver {
        public volatile boolean done;
        public volatile boolean success;
        public volatile String output;

        @Override
        public void onSuccess(String output) {
            this.output = output;
            success = true;
            done = true;
        }

        @Override
        public void onFailure() {
            done = true;
        }

        public Result await() {
            waitFor(() -> done);
            return this;
        }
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
