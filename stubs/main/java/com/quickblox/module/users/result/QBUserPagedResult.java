package com.quickblox.module.users.result;

import com.quickblox.core.result.Result;
import com.quickblox.module.users.model.QBUser;

import java.util.ArrayList;

/**
 * Stand-in for the QuickBlox 1.x SDK's result of a user query: one page of users.
 */
public class QBUserPagedResult extends Result {

    private ArrayList<QBUser> users;

    public QBUserPagedResult(ArrayList<QBUser> users) {
        this.users = users;
    }

    public ArrayList<QBUser> getUsers() {
        return users;
    }
}
