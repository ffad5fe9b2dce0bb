/*
 * Handles an incoming XMPP message that carries a conversation ID and a numeric type in its packet
 * extension. For an uncached conversation, it fetches the Conversation custom object and starts a
 * participant lookup. It then caches the conversation on the controller thread and processes the
 * message, unless the message is a change notice. For a cached conversation, an unknown sender
 * triggers a participant lookup before processing. Processing happens only for accepted
 * conversations: it refetches on change, drops the conversation on removal, or appends chat and
 * image messages.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.util.Blocker;
import com.peldelix.sdk.util.Log;
import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.module.custom.QBCustomObjects;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.module.custom.result.QBCustomObjectResult;

import java.util.ArrayList;
import java.util.Arrays;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;

/**
 * Processes an XMPP message.
 */
public class ProcessMessage extends Blocker.BlockerRunnable {
    private QuickBlox quickBlox = QuickBlox.getInstance();
    private Message message;
    /**
     * Parsed once in run and read later from the callbacks and posted runnables.
     */
    private int type;

    public ProcessMessage(Message message) {
        this.message = message;
    }

    @Override
    public void run() {
        // The extension is looked up with an empty name; if the message has none, the next line
        // throws a NullPointerException.
        DefaultPacketExtension defaultPacketExtension = (DefaultPacketExtension)message.getExtension("");
        String customObjectId = defaultPacketExtension.getValue("conversationId");
        // The type is parsed before the ID is checked, so a missing or non-numeric type throws
        // NumberFormatException first.
        this.type = Integer.valueOf(defaultPacketExtension.getValue("type"));
        if (customObjectId == null) {
            throw new NullPointerException("Message did not contain a conversation id");
        }
        Conversation conversation = quickBlox.conversations.get(customObjectId);
        if (conversation == null) {
            // Conversation does not exist yet, try to get the conversation
            // Make sure that we add it to the list

            QBCustomObjects.getObject("Conversation", customObjectId, new QBCallback() {
                @Override
                public void onComplete(Result result, Object o) {
                    Log.w(ProcessMessage.this.logTag, "Wrong QBCallback onComplete called, calling through");
                    onComplete(result);
                }

                @Override
                public void onComplete(Result result) {
                    try {
                        if (result.isSuccess()) {
                            try {
                                final Conversation conversation =
                                        new Conversation(((QBCustomObjectResult) result).getCustomObject());
                                // The participant lookup starts before the conversation is cached
                                // below.
                                run(new GetParticipants(conversation));
                                Peldelix.getController().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            quickBlox.conversations.put(conversation.getCustomObjectId(), conversation);
                                            quickBlox.notifyDataSetChanged();
                                            // Type 2: conversation changed
                                            if (type != 2) {
                                                processMessage(conversation);
                                            } else {
                                                success("Process message procedure for TYPE_CHANGED completed");
                                            }
                                        } catch(Exception e) {
                                            failure(e);
                                        }
                                    }
                                });
                            } catch (IllegalArgumentException e) {
                                failure(e);
                            }
                        } else {
                            failure("Could not retrieve conversation from QuickBlox");
                        }
                    } catch(Exception e) {
                        failure(e);
                    }
                }
            });
        } else {
            String participant;
            if (message.getFrom() == null) {
                participant = null;
            } else {
                // The part before the first hyphen is used as the sender's QuickBlox ID: a from
                // value of 42-7@host gives 42.
                participant = message.getFrom().split("-")[0];
            }
            // The lookup is only started for a sender with no stored participant, and processing
            // below goes ahead without waiting for it.
            if (participant != null && quickBlox.getParticipant(participant) == null) {
                run(new GetParticipants(new ArrayList<>(Arrays.asList(participant)), null));
            }
            processMessage(conversation);
        }
    }

    private void processMessage(final Conversation conversation) {
        // Every type, including removal, is ignored for a conversation that has not been accepted.
        if (!conversation.isAccepted()) {
            success("Message ignored because this conversation is not accepted");
            return;
        }
        // Types: 1 chat, 2 changed, 3 removed, 4 image
        switch (type) {
            case 2:
                // Refetches the object so the conversation carries the changed data, then
                // re-resolves participants because the participant list may have changed.
                QBCustomObjects.getObject("Conversation", conversation.getCustomObjectId(), new QBCallback() {
                    @Override
                    public void onComplete(Result result, Object o) {
                        Log.w(ProcessMessage.this.logTag, "Wrong QBCallback onComplete called, calling through");
                        onComplete(result);
                    }

                    @Override
                    public void onComplete(Result result) {
                        try {
                            if (result.isSuccess()) {
                                final QBCustomObject qbCustomObject = ((QBCustomObjectResult)result).getCustomObject();
                                conversation.setCustomObject(qbCustomObject);
                                run(new GetParticipants(conversation));
                                Peldelix.getController().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (conversation.getOnConversationChangedListener() != null) {
                                            conversation.getOnConversationChangedListener().onConversationChanged();
                                        }
                                        quickBlox.notifyDataSetChanged();
                                        success("Process message procedure for TYPE_CHANGED completed");
                                    }
                                });
                            } else {
                                failure("Could not retrieve changed conversation");
                            }
                        } catch (Exception e) {
                            failure(e);
                        }
                    }
                });
                break;
            case 3:
                // The listener is told before the conversation leaves the cache, so it can still
                // look the conversation up there.
                Peldelix.getController().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (conversation.getOnConversationChangedListener() != null) {
                                conversation.getOnConversationChangedListener().onRemovedFromConversation();
                            }
                            quickBlox.conversations.remove(conversation.getCustomObjectId());
                            quickBlox.notifyDataSetChanged();
                            success("Process message procedure for TYPE_REMOVED completed");
                        } catch (Exception e) {
                            failure(e);
                        }
                    }
                });
                break;
            case 4:
            case 1:
                // Chat and image messages share this path, and the type is stored in the
                // MessageWithDate to tell them apart.
                Peldelix.getController().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            conversation.addMessage(new MessageWithDate(type, message));
                            conversation.notifyDataSetChanged();
                            quickBlox.notifyDataSetChanged();
                            if (type == 1) {
                                success("Process message procedure for TYPE_CHAT completed");
                            } else {
                                success("Process message procedure for TYPE_IMAGE completed");
                            }
                        } catch (Exception e) {
                            failure(e);
                        }
                    }
                });
                break;
        }
    }
}
