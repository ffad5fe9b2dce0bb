/*
 * Looks up QuickBlox users by login for each given entity whose GUID has no stored QuickBlox ID.
 * From each result page it stores the GUID-to-ID mapping and the ID-to-entity participant mapping.
 * Requests go out in pages of 10 and are tracked by a synchronized countdown. Notification and
 * success follow once every page has succeeded, or immediately when no entity needs a lookup.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Blocker;
import com.peldelix.sdk.util.Log;
import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.internal.core.request.QBPagedRequestBuilder;
import com.quickblox.module.users.QBUsers;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserPagedResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finds and stores QuickBlox IDs (for a given array of peldelixUsers).
 */
public class GetQuickBloxIds extends Blocker.BlockerRunnable {
    private QuickBlox quickBlox = QuickBlox.getInstance();
    private int countdown;
    private ResourceFactory<Entity> entities;
    private ArrayList<String> logins = new ArrayList<>();
    /**
     * Keyed by GUID, which is also sent as the login, so each returned user's login finds its
     * entity.
     */
    private HashMap<String, Entity> mappedEntities = new HashMap<>();

    public GetQuickBloxIds(ResourceFactory<Entity> entities) {
        this.entities = entities;
    }

    @Override
    public void run() {
        for (Entity entity : entities) {
            // Entities whose GUID already has a stored QuickBlox ID are left out of the request.
            if (quickBlox.getQuickBloxIdNow(entity.getEntityBasic().getGuid()) == null) {
                logins.add(entity.getEntityBasic().getGuid());
                mappedEntities.put(entity.getEntityBasic().getGuid(), entity);
            }
        }
        QBCallback qbCallback = new QBCallback() {
            @Override
            public void onComplete(Result result, Object o) {
                Log.w(GetQuickBloxIds.this.logTag, "Wrong QBCallback onComplete called, calling through");
                onComplete(result);
            }

            @Override
            public void onComplete(Result result) {
                try {
                    if (result.isSuccess()) {
                        for (QBUser qbUser : ((QBUserPagedResult)result).getUsers()) {
                            QuickBlox.getInstance().setQuickBloxIdNow(qbUser.getLogin(), String.valueOf(qbUser.getId()));
                            QuickBlox.getInstance().setParticipantNow(String.valueOf(qbUser.getId()),
                                    mappedEntities.get(qbUser.getLogin()));
                        }
                    } else {
                        failure("QBUsers.getUsersByLogins did not yield a successful result");
                        return;
                    }
                    // Only a successful page counts down, so a failed run never reports success.
                    decrement();
                } catch (Exception e) {
                    failure(e);
                }
            }
        };
        // With nothing to look up, the run finishes at once without contacting QuickBlox.
        if (logins.size() == 0) {
            QuickBlox.getInstance().notifyDataSetChanged();
            success("QuickBlox IDs retrieved");
            return;
        }
        // Users are requested in pages of 10. Replies wait until every page is counted.
        synchronized (this) {
            // There are size/10 + 1 pages, so 15 logins request pages 1 and 2, while exactly 10
            // logins also request a second page with nothing left for it.
            for (int i=0; i<=logins.size()/10; i++) {
                increment();
                QBUsers.getUsersByLogins(logins, new QBPagedRequestBuilder(10, i + 1), qbCallback);
            }
        }
    }

    private synchronized void increment() {
        countdown++;
    }

    /**
     * Synchronized on the same monitor that run holds while issuing requests, so a reply cannot
     * reach zero before every page is counted.
     */
    private synchronized void decrement() {
        countdown--;
        if (countdown == 0) {
            QuickBlox.getInstance().notifyDataSetChanged();
            success("QuickBlox IDs retrieved");
        }
    }
}
