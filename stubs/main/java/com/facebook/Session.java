package com.facebook;

import android.app.Activity;

/**
 * Stand-in for the Facebook SDK's Session (a sign-in service, not available here). It only holds
 * whether the user is logged in to Facebook on this device, which the run sets.
 */
public class Session {
    public static boolean loggedIn;

    /**
     * Returns the active session, or null when the user is not logged in. No login UI is shown
     * here, whatever allowLoginUI says.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, Object callback) {
        return loggedIn ? new Session() : null;
    }

    public boolean isOpened() {
        return loggedIn;
    }
}
