package com.quickblox.module.auth;

import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.internal.core.LocalServer;

/**
 * Stand-in for the QuickBlox 1.x SDK's sessions: a session needs the application id and keys set
 * through QBSettings. A null callback is allowed where the caller does not wait for the answer.
 */
public class QBAuth {

    public static void createSession(QBCallback callback) {
        LocalServer.reply(callback, null, LocalServer.createSession());
    }

    public static void deleteSession(QBCallback callback) {
        LocalServer.reply(callback, null, new Result());
    }
}
