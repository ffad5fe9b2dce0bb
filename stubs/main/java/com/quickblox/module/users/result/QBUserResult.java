package com.quickblox.module.users.result;

import com.quickblox.core.result.Result;
import com.quickblox.module.users.model.QBUser;

/**
 * Stand-in for the QuickBlox 1.x SDK's result of a sign-up or sign-in: the user.
 */
public class QBUserResult extends Result {

    private QBUser user;

    public QBUserResult(QBUser user) {
        this.user = user;
    }

    public QBUser getUser() {
        return user;
    }
}
