/*
 * Finds the one-on-one conversation between two users by matching their locally stored QuickBlox
 * IDs against the participants of every cached conversation. A match is handed to the listener on
 * the controller thread. When both IDs are known but nothing matches, a CreateConversation with
 * the same users and listener goes to the main blocker. When either ID is unknown, the listener
 * receives null.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Blocker;

import java.util.ArrayList;

/**
 * Looks through the locally known conversations for the one-on-one conversation between the two given users and
 * creates one when none is found.
 */
public class GetConversation extends Blocker.BlockerRunnable {
    private ResourceFactory<Entity> peldelixUsers;
    /**
     * Holds the match from the search loop and stays null when nothing matches, which is what
     * selects the create path below.
     */
    private Conversation conversation;
    private QuickBlox quickBlox = QuickBlox.getInstance();
    private QuickBlox.OnConversationListener onConversationListener;

    public GetConversation(ResourceFactory<Entity> peldelixUsers, QuickBlox.OnConversationListener onConversationListener) {
        this.peldelixUsers = peldelixUsers;
        this.onConversationListener = onConversationListener;
    }

    @Override
    public void run() {
        // peldelixUsers must hold at least two entries. Index 0 is treated as the active user and
        // index 1 as the other party. Both need a QuickBlox ID stored locally before a match can
        // be searched for.
        String activeQuickBloxId = quickBlox.getQuickBloxIdNow(peldelixUsers.get(0).getEntityBasic().getGuid());
        String otherQuickBloxId = quickBlox.getQuickBloxIdNow(peldelixUsers.get(1).getEntityBasic().getGuid());
        if (activeQuickBloxId != null && otherQuickBloxId != null) {
            for (Conversation conversation : quickBlox.conversations.values()) {
                // Group conversations are never reused; together with the size check below, only a
                // two-person list holding both IDs qualifies, so participants [a, b] match while
                // [a, b, c] do not.
                if (conversation.isGroup()) continue;
                ArrayList<String> participants = conversation.getParticipants();
                if (participants.size() == 2 && participants.indexOf(activeQuickBloxId) != -1 &&
                        participants.indexOf(otherQuickBloxId) != -1) {
                    this.conversation = conversation;
                    break;
                }
            }
            if (this.conversation == null) {
                Blocker.getMainBlocker().run(new CreateConversation(peldelixUsers, null, null, onConversationListener));
                // Success is reported right after CreateConversation is handed to the blocker, and
                // the listener is left for CreateConversation to call.
                success("Conversation created");
            } else {
                Peldelix.getController().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Inside this anonymous Runnable the name refers to the enclosing
                            // object's field, since the loop variable is out of scope here.
                            onConversationListener.onConversation(conversation);
                            success("Conversation retrieved");
                        } catch(Exception e) {
                            failure(e);
                        }
                    }
                });
            }
        } else {
            Peldelix.getController().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Null tells the listener that no conversation can exist yet because one
                        // party has no stored QuickBlox ID; this still counts as success.
                        onConversationListener.onConversation(null);
                        success("Other party has not signed up for QuickBlox yet");
                    } catch(Exception e) {
                        failure(e);
                    }
                }
            });
        }
    }
}
