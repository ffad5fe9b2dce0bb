/*
 * Fetches the Conversation custom objects that list the current QuickBlox user as a participant,
 * then reconciles them with the cached conversation map on the controller thread. Cached
 * conversations with a usable fetched counterpart take its fresh data, are cleared and start
 * reloading older messages. Cached ones without such a counterpart are removed from the map.
 * Fetched objects left over afterwards become new cached conversations. The QuickBlox user must
 * already be set, because its ID builds the query.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.util.Blocker;
import com.peldelix.sdk.util.Log;
import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.internal.module.custom.request.QBCustomObjectRequestBuilder;
import com.quickblox.module.custom.QBCustomObjects;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.module.custom.result.QBCustomObjectLimitedResult;

import java.util.Iterator;
import java.util.List;

/**
 * Retrieves the user's conversations from QuickBlox.
 */
public class GetConversations extends Blocker.BlockerRunnable {
    @Override
    public void run() {
        QBCustomObjectRequestBuilder builder = new QBCustomObjectRequestBuilder();
        // Only one request is made, so at most this many conversations are returned.
        builder.setPagesLimit(100);
        // Matches objects whose participants field contains the current user's ID.
        builder.in("participants", QuickBlox.getInstance().quickBloxUser.getId());
        QBCustomObjects.getObjects("Conversation", builder, new QBCallback() {
            @Override
            public void onComplete(Result result, Object o) {
                // The two-argument form just forwards, so either callback path gets the same
                // handling.
                Log.w(GetConversations.this.logTag, "Wrong QBCallback onComplete called, calling through");
                onComplete(result);
            }

            @Override
            public void onComplete(Result result) {
                try {
                    if (result.isSuccess()) {
                        final List<QBCustomObject> qbCustomObjects = ((QBCustomObjectLimitedResult)result).
                                getCustomObjects();
                        Peldelix.getController().post(new Runnable() {
                            @Override
                            public void run() {
                                // size keeps the fetched count for the success message, while
                                // limit shrinks as matched objects are removed from the list.
                                int size = qbCustomObjects.size();
                                int limit = qbCustomObjects.size();
                                Iterator<String> iterator = QuickBlox.getInstance().conversations.keySet().iterator();
                                while(iterator.hasNext()) {
                                    String customObjectId = iterator.next();
                                    int i;
                                    // When a kept match is found, removing it and then doing i--
                                    // and limit-- before the break always leaves i below limit.
                                    // For example, with 3 objects and a match at index 2, i
                                    // becomes 1 and limit 2, so the cached conversation is kept.
                                    for (i=0; i<limit; i++) {
                                        if (qbCustomObjects.get(i).getCustomObjectId().equals(customObjectId)) {
                                            Conversation conversation = QuickBlox.getInstance().conversations.
                                                    get(customObjectId);
                                            conversation.setCustomObject(qbCustomObjects.get(i));
                                            // A matching conversation with one participant or
                                            // fewer is not kept. Its object stays in the list, so
                                            // the map entry is removed below and rebuilt from that
                                            // object in the second loop.
                                            if (conversation.getParticipants().size()>1) {
                                                conversation.clear();
                                                conversation.notifyDataSetChanged();
                                                conversation.retrieveOlder(null);
                                                qbCustomObjects.remove(i);
                                                i--;
                                                limit--;
                                                break;
                                            }
                                        }
                                    }
                                    // No usable match found: drop the local conversation
                                    if (i == limit) {
                                        // Removing through the key set iterator deletes the entry
                                        // from the map itself.
                                        iterator.remove();
                                    }
                                }
                                // Only objects not consumed by a kept cached conversation remain
                                // here.
                                for (QBCustomObject qbCustomObject : qbCustomObjects) {
                                    try {
                                        Conversation conversation = new Conversation(qbCustomObject);
                                        QuickBlox.getInstance().conversations.put(conversation.getCustomObjectId(),
                                                conversation);
                                    } catch (IllegalArgumentException e) {

                                    }
                                }
                                success("Conversations retrieved, count: " + size);
                            }
                        });
                    } else {
                        failure("QBCustomObjects.getObjects did not yield a successful response");
                    }
                } catch (Exception e) {
                    failure(e);
                }
            }
        }, null);
    }
}
