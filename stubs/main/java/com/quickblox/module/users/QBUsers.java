package com.quickblox.module.users;

import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.internal.core.LocalServer;
import com.quickblox.internal.core.request.QBPagedRequestBuilder;
import com.quickblox.module.users.model.QBUser;

import java.util.ArrayList;

/**
 * Stand-in for the QuickBlox 1.x SDK's users API, answered by the in-memory LocalServer: sign-up
 * (a unique login), sign-in (login and password), sign-out, and paged look-ups by logins or ids.
 */
public class QBUsers {

    public static void signUp(QBUser user, QBCallback callback) {
        LocalServer.reply(callback, null, LocalServer.signUp(user));
    }

    public static void signIn(QBUser user, QBCallback callback) {
        LocalServer.reply(callback, null, LocalServer.signIn(user));
    }

    public static void signOut(QBCallback callback) {
        LocalServer.reply(callback, null, new Result());
    }

    public static void getUsersByLogins(ArrayList<String> logins, QBPagedRequestBuilder page, QBCallback callback) {
        LocalServer.reply(callback, null, LocalServer.getUsers(logins, true, page));
    }

    public static void getUsersByIDs(ArrayList<Integer> ids, QBPagedRequestBuilder page, QBCallback callback) {
        LocalServer.reply(callback, null, LocalServer.getUsers(ids, false, page));
    }
}
