package com.peldelix.sdk.plugins;

import android.content.Context;

/**
 * A plugin for authenticating a user against an external service
 */
public abstract class AuthPlugin extends Plugin {
    /**
     * Verifies a user identity against a specific provider.
     *
     * @param activity         current activity
     * @param callback         a callback for listening for success/failure
     * @param isLoggingInBoard whether a new UI should be opened to wait for the login sequence
     */
    public abstract void verifyIdentity(Context activity, VerifyIdentityObserver callback, boolean isLoggingInBoard);


    /**
     * Clears the user identity against a specific provider.
     *
     * @param activity current activity
     * @param callback a callback for listening for success/failure
     */
    public abstract void clearIdentity(Context activity, ClearIdentityObserver callback);

    /**
     * A callback for when the user has finished logging in, or whether something went wrong during login sequence
     */
    public interface VerifyIdentityObserver {
        /**
         * Callback for a successful operation
         */
        void onComplete();

        /**
         * Callback for an error during the operation e.g. failed authentication or network failure
         *
         * @param error an exception for the failed operation
         */
        void onError(Exception error);
    }

    /**
     * A callback for when the user identity has been cleared
     */
    public interface ClearIdentityObserver {
        /**
         * Only one outcome exists, so an implementation should call it whether or not clearing
         * succeeded. PluginManager.clearIdentity waits for this call from every auth plugin before
         * it reports completion, so a plugin that never calls it holds back that caller's
         * callback.
         */
        void onComplete();
    }
}
