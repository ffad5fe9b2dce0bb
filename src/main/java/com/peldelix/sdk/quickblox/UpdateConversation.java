/*
 * Recomputes a conversation from a list of entities and pushes it to QuickBlox. run maps each
 * entity's guid to a QuickBlox id and writes the name, avatar and participant ids into the
 * Conversation. It drops the conversation from the shared conversations map when the current user
 * is not a participant, and notifies listeners before any network call. The remote step then
 * either deletes the custom object or sends the listed fields, and each callback ends the runnable
 * with success or failure.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.resources.EntityBasic;
import com.peldelix.sdk.util.Blocker;
import com.peldelix.sdk.util.Log;
import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.module.custom.QBCustomObjects;

import java.util.ArrayList;

/**
 * Rewrites a conversation's name, avatar and participants from peldelixUsers. With no participants
 * left it deletes the remote object; otherwise it pushes the changed fields.
 */
public class UpdateConversation extends Blocker.BlockerRunnable {

    private Conversation conversation;
    private ResourceFactory<Entity> peldelixUsers;
    private String imageUrl;
    private String groupName;

    public UpdateConversation(Conversation conversation, ResourceFactory<Entity> peldelixUsers, String imageUrl, String groupName) {
        this.conversation = conversation;
        this.peldelixUsers = peldelixUsers;
        this.imageUrl = imageUrl;
        this.groupName = groupName;
    }

    @Override
    public void run() {

        String names[] = new String[peldelixUsers.size()];
        ArrayList<String> quickBloxIds = new ArrayList<>();
        for (int i = 0; i< names.length; i++ )
        {
            EntityBasic entityBasic = peldelixUsers.get(i).getEntityBasic();
            // Participant ids are added in the same order as peldelixUsers.
            quickBloxIds.add(QuickBlox.getInstance().getQuickBloxIdNow(entityBasic.getGuid()));
            names[i] = entityBasic.getDisplayName();
        }

        conversation.setName(groupName);
        conversation.setAvatar(imageUrl);
        conversation.setParticipants(quickBloxIds);

        // When the current user's id is not in the new participant list, the conversation is
        // removed locally by its custom object id, but the remote object is still updated or
        // deleted below.
        if(!quickBloxIds.contains(QuickBlox.getInstance().quickBloxId)) {
            QuickBlox.getInstance().conversations.remove(conversation.getCustomObjectId());
        }

        QuickBlox.getInstance().notifyDataSetChanged();

        // An empty peldelixUsers list yields no participants, so the remote custom object is
        // deleted instead of updated.
        if(quickBloxIds.size() == 0) {
            QBCustomObjects.deleteObject(conversation.getCustomObject(), new QBCallback() {
                // The two-argument callback only logs and forwards to the one-argument form, so
                // both paths end in the same success or failure.
                @Override
                public void onComplete(Result result, Object o) {
                    Log.w(logTag, "Wrong QBCallback onComplete called, calling through");
                    onComplete(result);
                }

                @Override
                public void onComplete(Result result) {
                    if(result.isSuccess()) {
                        success("QuickBlox Conversation deleted, " + conversation.getCustomObjectId());
                    }
                    else {
                        failure("Could not delete QuickBlox Conversation, " + conversation.getCustomObjectId());
                    }
                }
            });
        }
        else {
            // Besides the three fields set above, acceptedValues, unreadCounts and permissions are
            // sent with whatever values the Conversation currently holds.
            conversation.sendFieldsToQuickBlox(new String[]{"name", "avatar", "participants", "acceptedValues", "unreadCounts", "permissions"}, new QBCallback() {
                @Override
                public void onComplete(Result result, Object o) {
                    Log.w(logTag, "Wrong QBCallback onComplete called, calling through");
                    onComplete(result);
                }

                @Override
                public void onComplete(Result result) {
                    if (result.isSuccess()) {
                        // A message is sent into the conversation only when the update succeeded,
                        // and before success is reported.
                        QuickBlox.getInstance().sendMessage(2, "George Henry Weiss (1898\u20131946) was an American poet, writer and novelist. His science fiction stories and poetry appeared under the pseudonym \"Francis Flagg\" in the magazines Amazing Stories, Astounding, Tales of Wonder, Weird Tales and others. His novel The Night People was published by Fantasy Publishing Company, Inc. in 1947.", conversation);
                        success("QuickBlox Conversation updated, " + conversation.getCustomObjectId());
                    }
                    else {
                        failure("Could not update QuickBlox Conversation, "+conversation.getCustomObjectId());
                    }
                }
            });
        }
    }
}
