/*
 * Resolves QuickBlox user IDs to Peldelix users. It requests the QuickBlox users by ID in pages of
 * 10, then sends a GetUser operation for each returned user keyed by that user's login. Each
 * successful GetUser stores both the GUID-to-ID mapping and the ID-to-participant mapping. The ID
 * list comes from the constructor, from one conversation, or from all cached conversations without
 * duplicates. A synchronized countdown tracks outstanding pages and GetUser operations, and
 * reaching zero notifies, calls the optional listener and reports success on the controller
 * thread.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetUser;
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
import java.util.Iterator;

/**
 * Retrieves the Peldelix users behind QuickBlox participant IDs, by default for the participants of all known
 * conversations.
 */
public class GetParticipants extends Blocker.BlockerRunnable {
    private QuickBlox quickBlox = QuickBlox.getInstance();
    /**
     * Counts one slot per page request and one per returned user. A slot is released when the
     * page's users have been dispatched or when that user's GetUser finishes, whether it succeeds
     * or fails.
     */
    private int countdown;
    private Conversation conversation;
    private ArrayList<String> quickBloxIds;
    private QuickBlox.OnParticipantsListener onParticipantsListener;

    public GetParticipants() {
    }

    public GetParticipants(Conversation conversation) {
        this.conversation = conversation;
    }

    public GetParticipants(ArrayList<String> quickBloxIds, QuickBlox.OnParticipantsListener onParticipantsListener) {
        this.quickBloxIds = quickBloxIds;
        this.onParticipantsListener = onParticipantsListener;
    }

    @Override
    public void run() {
        // An explicit ID list takes precedence over a conversation, and with neither given every
        // cached conversation is scanned.
        if (quickBloxIds == null) {
            if (conversation != null) {
                // The conversation's own participant list is used directly, not a copy made here.
                quickBloxIds = conversation.getParticipants();
            } else {
                quickBloxIds = new ArrayList<>();
                Iterator<Conversation> iterator = quickBlox.conversations.values().iterator();
                while (iterator.hasNext()) {
                    for (String participant : iterator.next().getParticipants()) {
                        // Keeps each ID once even when a user appears in several conversations.
                        if (quickBloxIds.indexOf(participant) == -1) {
                            quickBloxIds.add(participant);
                        }
                    }
                }
            }
        }
        QBCallback qbCallback = new QBCallback() {
            @Override
            public void onComplete(Result result, Object o) {
                Log.w(GetParticipants.this.logTag, "Wrong QBCallback onComplete called, calling through");
                onComplete(result);
            }

            @Override
            public void onComplete(Result result) {
                try {
                    if (result.isSuccess()) {
                        for (final QBUser qbUser : ((QBUserPagedResult) result).getUsers()) {
                            // Each user is counted before its GetUser is sent, so the page's own
                            // decrement further down cannot bring the count to zero while lookups
                            // are still pending.
                            increment();
                            GetUser getUser = new GetUser();
                            // The QuickBlox login holds the Peldelix GUID, and GetUser resolves
                            // that GUID to the Peldelix user.
                            getUser.guid = qbUser.getLogin();
                            getUser.setObserver(new OperationObserver(true) {
                                @Override
                                protected void onSuccess(OperationBase operation) {
                                    final Entity peldelixUser = ((GetUser)operation).user;
                                    Peldelix.getController().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            quickBlox.setQuickBloxIdNow(peldelixUser.getEntityBasic().getGuid(),
                                                    String.valueOf(qbUser.getId()));
                                            quickBlox.setParticipantNow(String.valueOf(qbUser.getId()), peldelixUser);
                                            // Counting down only after both mappings are stored
                                            // ensures the final notification sees them.
                                            GetParticipants.this.decrement();
                                        }
                                    });
                                }

                                @Override
                                protected void onFailure(OperationBase operation) {
                                    // A failed lookup still counts down so the run can finish, and
                                    // that user simply gets no mappings.
                                    GetParticipants.this.decrement();
                                }
                            });
                            OperationHandler.getInstance().sendOperation(getUser);
                        }
                        // Releases this page's own slot once all of its users have been counted.
                        decrement();
                    } else {
                        // A failed page reports failure without counting down, so the zero-count
                        // success is never reached.
                        failure("QBUsers.getUsersByIDs did not yield a successful result");
                    }
                } catch (Exception e) {
                    failure(e);
                }
            }
        };
        ArrayList<Integer> quickBloxIdIntegers = new ArrayList<>();
        for (String quickBloxId : quickBloxIds) {
            // Every ID must be numeric, or Integer.valueOf throws NumberFormatException here.
            quickBloxIdIntegers.add(Integer.valueOf(quickBloxId));
        }
        // Users are requested in pages of 10
        for (int i=0; i<=quickBloxIdIntegers.size()/10; i++) {
            increment();
            // The full ID list is sent each time, and the page builder selects 10 per page. There
            // are size/10 + 1 pages: 25 IDs request pages 1 to 3, exactly 20 IDs also request a
            // third page with nothing left for it, and an empty list still makes one request.
            QBUsers.getUsersByIDs(quickBloxIdIntegers, new QBPagedRequestBuilder(10, i + 1), qbCallback);
        }
    }

    /**
     * Synchronized because QuickBlox callbacks and the controller thread both change the count.
     */
    private synchronized void increment() {
        countdown++;
    }

    private synchronized void decrement() {
        countdown--;
        // Zero means every page and every GetUser it started has finished.
        if (countdown == 0) {
            Peldelix.getController().post(new Runnable() {
                @Override
                public void run() {
                    quickBlox.notifyDataSetChanged();
                    if (onParticipantsListener != null) {
                        onParticipantsListener.onParticipants();
                    }
                    success("Participants retrieved");
                }
            });
        }
    }
}
