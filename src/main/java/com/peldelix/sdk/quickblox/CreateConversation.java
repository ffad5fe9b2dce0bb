/*
 * Builds the QuickBlox custom object for a new conversation and creates it: the Peldelix users
 * become QuickBlox ids, the object goes out through createObject, and its callback wraps the
 * result in a Conversation, then registers it and tells the listener in a runnable posted to the
 * controller. Success is reported only once that runnable has run; failure is reported from
 * whichever step breaks.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Blocker;
import com.peldelix.sdk.util.Log;
import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.module.custom.QBCustomObjects;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.module.custom.result.QBCustomObjectResult;

import java.util.ArrayList;

/**
 * Creates a Conversation object on QuickBlox for peldelixUsers (whose QuickBlox ids must be known
 * locally), adds it to QuickBlox's conversations and hands it to the listener on the controller.
 * It runs on the controller itself, so it only starts the request and never waits.
 */
public class CreateConversation extends Blocker.BlockerRunnable {
    /**
     * Iterated in order, so its order becomes the order of the participants.
     */
    private ResourceFactory<Entity> peldelixUsers;
    private String imageUrl;
    /**
     * Null for a one-on-one conversation, which isGroup then judges by the number of participants
     * alone.
     */
    private String groupName;
    private QuickBlox.OnConversationListener onConversationListener;

    public CreateConversation(ResourceFactory<Entity> peldelixUsers, String imageUrl, String groupName, QuickBlox.OnConversationListener onConversationListener) {
        this.peldelixUsers = peldelixUsers;
        this.imageUrl = imageUrl;
        this.groupName = groupName;
        this.onConversationListener = onConversationListener;
    }

    @Override
    public void run() {
        ArrayList<String> quickBloxIds = new ArrayList<>();
        for (Entity entity : peldelixUsers) {
            quickBloxIds.add(QuickBlox.getInstance().getQuickBloxIdNow(entity.getEntityBasic().getGuid()));
        }
        // Everyone starts accepted with nothing unread, which is what missing ids read as.
        QBCustomObject customObject = new QBCustomObject("Conversation");
        customObject.put("name", groupName);
        customObject.put("avatar", imageUrl);
        customObject.put("participants", quickBloxIds);
        // The same list as participants, so every participant may update or delete the object,
        // matching sendFieldsToQuickBlox, which writes both fields from that one list.
        customObject.put("permissions", quickBloxIds);
        customObject.put("acceptedValues", "{}");
        customObject.put("unreadCounts", "{}");
        QBCustomObjects.createObject(customObject, new QBCallback() {
            @Override
            public void onComplete(Result result, Object o) {
                Log.w(logTag, "Wrong QBCallback onComplete called, calling through");
                // Both callback forms end in the one-argument handler.
                onComplete(result);
            }

            @Override
            public void onComplete(Result result) {
                try {
                    if (result.isSuccess()) {
                        // Throws IllegalArgumentException for an object lacking an id or
                        // participants, which is caught below and reported as failure.
                        final Conversation conversation = new Conversation(((QBCustomObjectResult) result).getCustomObject());
                        // Registration and the listener run on the controller; a listener that
                        // throws, or is null, ends as failure after the conversation is already
                        // stored in conversations.
                        Peldelix.getController().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    QuickBlox.getInstance().conversations.put(conversation.getCustomObjectId(), conversation);
                                    QuickBlox.getInstance().notifyDataSetChanged();
                                    onConversationListener.onConversation(conversation);
                                    success("Conversation created, " + conversation.getCustomObjectId());
                                } catch (Exception e) {
                                    failure(e);
                                }
                            }
                        });
                    } else {
                        // The listener is not called when creation fails; only the result text is
                        // reported.
                        failure("Could not create QuickBlox Conversation, " + result);
                    }
                } catch (Exception e) {
                    failure(e);
                }
            }
        });
    }
}
