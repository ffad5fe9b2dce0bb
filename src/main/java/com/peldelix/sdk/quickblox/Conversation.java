package com.peldelix.sdk.quickblox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.components.ChatMessage;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Blocker;
import com.peldelix.sdk.util.Log;
import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.internal.module.custom.request.QBCustomObjectRequestBuilder;
import com.quickblox.module.custom.QBCustomObjects;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.module.custom.result.QBCustomObjectLimitedResult;
import com.quickblox.module.custom.result.QBCustomObjectResult;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A conversation, and the adapter of its messages (the Chat screen), over a QuickBlox custom object
 * of class "Conversation". Its fields: name (the group name, null for one-on-one), avatar (the group
 * image url), participants (QuickBlox ids), acceptedValues and unreadCounts (JSON objects in a
 * string, keyed by QuickBlox id, e.g. {"12":true,"13":false} and {"12":0,"13":3}; an id that is
 * missing counts as accepted with nothing unread) and permissions (the ids that may update or
 * delete the object: the participants).
 * Earlier messages are custom objects of class "Message" (conversationId, messageId, type, body,
 * sender), one for every chat and image message QuickBlox.sendMessage sends. retrieveOlder reads
 * them newest first, 20 at a time. The message list is only changed on the controller.
 */
public class Conversation extends BaseAdapter {
    private static final String LOG_TAG = "Conversation";
    private static final int PAGE_SIZE = 20;

    public interface OnOlderRetrievedListener {
        void onOlderRetrieved(int numberRetrieved);
    }

    public interface OnConversationChangedListener {
        void onRemovedFromConversation();
        void onConversationChanged();
    }

    private QBCustomObject customObject;
    String name;
    String avatar;
    private volatile ArrayList<String> participants;
    private volatile Map<String, Boolean> acceptedValues;
    private volatile Map<String, Integer> unreadCounts;
    private ArrayList<MessageWithDate> messages = new ArrayList<>();
    private OnConversationChangedListener onConversationChangedListener;

    /**
     * @throws IllegalArgumentException for an object without an id or participants, or with
     * fields that cannot be read.
     */
    public Conversation(QBCustomObject customObject) {
        setCustomObject(customObject);
    }

    public void setCustomObject(QBCustomObject customObject) {
        Object participants = customObject.getFields().get("participants");
        if (customObject.getCustomObjectId() == null || !(participants instanceof Collection)) {
            throw new IllegalArgumentException("Not a conversation: " + customObject);
        }
        ArrayList<String> quickBloxIds = new ArrayList<>();
        for (Object participant : (Collection<?>) participants) {
            quickBloxIds.add(participant == null ? null : String.valueOf(participant));
        }
        try {
            JSONObject accepted = readJson(customObject.getFields().get("acceptedValues"));
            Map<String, Boolean> values = Collections.synchronizedMap(new HashMap<String, Boolean>());
            for (Iterator<String> keys = accepted.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, accepted.getBoolean(key));
            }
            acceptedValues = values;
            readUnreadCounts(customObject.getFields().get("unreadCounts"));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a conversation: " + customObject, e);
        }
        this.customObject = customObject;
        this.name = (String) customObject.getFields().get("name");
        this.avatar = (String) customObject.getFields().get("avatar");
        this.participants = quickBloxIds;
    }

    public QBCustomObject getCustomObject() {
        return customObject;
    }

    public String getCustomObjectId() {
        return customObject.getCustomObjectId();
    }

    /**
     * QuickBlox ids, in the order the conversation was given its users.
     */
    public ArrayList<String> getParticipants() {
        return participants;
    }

    public void setParticipants(ArrayList<String> participants) {
        this.participants = participants;
    }

    public boolean isGroup() {
        return name != null || participants.size() > 2;
    }

    /**
     * The group name, or else the other user's display name.
     */
    public String getName() {
        if (name != null) {
            return name;
        }
        Entity other = getOther();
        return other == null ? "" : other.getEntityBasic().getDisplayName();
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The group image, or else the other user's avatar.
     */
    public String getAvatar() {
        if (avatar != null) {
            return avatar;
        }
        Entity other = getOther();
        return other == null ? null : other.getEntityBasic().getAvatar();
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The first other participant whose user is known, or null.
     */
    public Entity getOther() {
        QuickBlox quickBlox = QuickBlox.getInstance();
        for (String participant : participants) {
            if (participant != null && !participant.equals(quickBlox.quickBloxId) && quickBlox.getParticipant(participant) != null) {
                return quickBlox.getParticipant(participant);
            }
        }
        return null;
    }

    public boolean isAccepted() {
        return !Boolean.FALSE.equals(acceptedValues.get(QuickBlox.getInstance().quickBloxId));
    }

    void setAccepted(boolean accepted) {
        acceptedValues.put(QuickBlox.getInstance().quickBloxId, accepted);
    }

    public int getMyUnreadCount() {
        Integer count = unreadCounts.get(QuickBlox.getInstance().quickBloxId);
        return count == null ? 0 : count;
    }

    /**
     * Shows my count as 0 at once, then stores it through the QuickBlox worker.
     */
    public void zeroMyUnreadCount() {
        unreadCounts.put(QuickBlox.getInstance().quickBloxId, 0);
        QuickBlox.getInstance().notifyDataSetChanged();
        QuickBlox.getInstance().runOnWorker("Zero unread count", null, changeUnreadCounts(false));
    }

    private void readUnreadCounts(Object field) throws JSONException {
        JSONObject unread = readJson(field);
        Map<String, Integer> counts = Collections.synchronizedMap(new HashMap<String, Integer>());
        for (Iterator<String> keys = unread.keys(); keys.hasNext(); ) {
            String key = keys.next();
            counts.put(key, unread.getInt(key));
        }
        unreadCounts = counts;
    }

    /**
     * A field that is not there reads as an empty object.
     */
    private static JSONObject readJson(Object field) throws JSONException {
        return field == null ? new JSONObject() : new JSONObject(String.valueOf(field));
    }

    /**
     * Reads unreadCounts afresh, so that counts the other participants changed meanwhile are kept,
     * then raises the others' counts by one (raise true) or sets mine to 0 (raise false) and stores
     * the field. With raise null it only reads.
     */
    Blocker.BlockerRunnable changeUnreadCounts(final Boolean raise) {
        return new Blocker.BlockerRunnable() {
            @Override
            protected void run() {
                QBCustomObjects.getObject("Conversation", getCustomObjectId(), new QBCallback() {
                    @Override
                    public void onComplete(Result result, Object o) {
                        onComplete(result);
                    }

                    @Override
                    public void onComplete(Result result) {
                        try {
                            if (result.isSuccess()) {
                                readUnreadCounts(((QBCustomObjectResult) result).getCustomObject().getFields().get("unreadCounts"));
                            }
                            String me = QuickBlox.getInstance().quickBloxId;
                            if (raise == null) {
                                QuickBlox.getInstance().notifyDataSetChanged();
                                success("Unread counts read");
                                return;
                            } else if (raise) {
                                for (String participant : participants) {
                                    if (participant != null && !participant.equals(me)) {
                                        Integer count = unreadCounts.get(participant);
                                        unreadCounts.put(participant, count == null ? 1 : count + 1);
                                    }
                                }
                            } else {
                                unreadCounts.put(me, 0);
                            }
                            QuickBlox.getInstance().notifyDataSetChanged();
                            sendFieldsToQuickBlox(new String[]{"unreadCounts"}, new QBCallback() {
                                @Override
                                public void onComplete(Result result, Object o) {
                                    onComplete(result);
                                }

                                @Override
                                public void onComplete(Result result) {
                                    // A count that could not be stored is only logged, so what
                                    // follows it still runs.
                                    success("Unread counts stored: " + result);
                                }
                            });
                        } catch (Exception e) {
                            failure(e);
                        }
                    }
                });
            }
        };
    }

    /**
     * Writes the named fields, as this conversation holds them, into its custom object on QuickBlox.
     */
    public void sendFieldsToQuickBlox(String[] fieldNames, QBCallback callback) {
        QBCustomObject object = new QBCustomObject("Conversation", getCustomObjectId());
        for (String fieldName : fieldNames) {
            switch (fieldName) {
                case "name":
                    object.put(fieldName, name);
                    break;
                case "avatar":
                    object.put(fieldName, avatar);
                    break;
                case "participants":
                case "permissions":
                    object.put(fieldName, participants);
                    break;
                case "acceptedValues":
                    synchronized (acceptedValues) {
                        object.put(fieldName, new JSONObject(acceptedValues).toString());
                    }
                    break;
                case "unreadCounts":
                    synchronized (unreadCounts) {
                        object.put(fieldName, new JSONObject(unreadCounts).toString());
                    }
                    break;
            }
        }
        QBCustomObjects.updateObject(object, callback);
    }

    public void setOnConversationChangedListener(OnConversationChangedListener onConversationChangedListener) {
        this.onConversationChangedListener = onConversationChangedListener;
    }

    public OnConversationChangedListener getOnConversationChangedListener() {
        return onConversationChangedListener;
    }

    /**
     * Appends a message, unless one with its packet id is held already. For a message from someone
     * else my unread count is read again (the sender raised it before sending), or set to 0 while
     * a chat screen shows this conversation.
     */
    public void addMessage(MessageWithDate message) {
        if (indexOf(message) != -1) {
            return;
        }
        messages.add(message);
        if (message.getSender() != null && !message.getSender().equals(QuickBlox.getInstance().quickBloxId)) {
            QuickBlox.getInstance().runOnWorker("Unread counts", null, changeUnreadCounts(onConversationChangedListener == null ? null : false));
        }
    }

    private int indexOf(MessageWithDate message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMessage().getPacketID().equals(message.getMessage().getPacketID())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Drops the messages held.
     */
    public void clear() {
        messages.clear();
    }

    /**
     * Reads the 20 messages before those held and puts them in front. The listener (may be null)
     * hears on the controller how many were added; 0 means there are no earlier ones.
     */
    public void retrieveOlder(final OnOlderRetrievedListener onOlderRetrievedListener) {
        QBCustomObjectRequestBuilder builder = new QBCustomObjectRequestBuilder();
        builder.in("conversationId", getCustomObjectId());
        builder.sortDesc("created_at");
        builder.setPagesSkip(messages.size());
        builder.setPagesLimit(PAGE_SIZE);
        QBCustomObjects.getObjects("Message", builder, new QBCallback() {
            @Override
            public void onComplete(Result result, Object o) {
                onComplete(result);
            }

            @Override
            public void onComplete(Result result) {
                final ArrayList<MessageWithDate> older = new ArrayList<>();
                if (result.isSuccess()) {
                    for (QBCustomObject stored : ((QBCustomObjectLimitedResult) result).getCustomObjects()) {
                        Message message = new Message();
                        message.setPacketID((String) stored.getFields().get("messageId"));
                        message.setFrom(QuickBlox.getJid(String.valueOf(stored.getFields().get("sender"))));
                        message.setBody((String) stored.getFields().get("body"));
                        // The page comes newest first
                        older.add(0, new MessageWithDate(Integer.valueOf(String.valueOf(stored.getFields().get("type"))), message,
                                stored.getCreatedAt().getTime()));
                    }
                } else {
                    Log.w(LOG_TAG, "Could not retrieve older messages of " + getCustomObjectId() + ", " + result);
                }
                Peldelix.getController().post(new Runnable() {
                    @Override
                    public void run() {
                        Iterator<MessageWithDate> iterator = older.iterator();
                        while (iterator.hasNext()) {
                            if (indexOf(iterator.next()) != -1) {
                                iterator.remove();
                            }
                        }
                        messages.addAll(0, older);
                        notifyDataSetChanged();
                        QuickBlox.getInstance().notifyDataSetChanged();
                        if (onOlderRetrievedListener != null) {
                            onOlderRetrievedListener.onOlderRetrieved(older.size());
                        }
                    }
                });
            }
        }, null);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MessageWithDate getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A ChatMessage row. Others' messages show their avatar, and in a group also their name.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage chatMessage = convertView instanceof ChatMessage ? (ChatMessage) convertView : new ChatMessage(parent.getContext());
        MessageWithDate message = getItem(position);
        boolean mine = message.getSender() != null && message.getSender().equals(QuickBlox.getInstance().quickBloxId);
        Entity sender = QuickBlox.getInstance().getParticipant(message.getSender());
        chatMessage.isMine(mine);
        if (!mine && sender != null) {
            chatMessage.setAvatar(sender.getEntityBasic().getAvatar());
        }
        chatMessage.setMessage(message);
        chatMessage.setDate(isGroup() && !mine && sender != null ? sender.getEntityBasic().getDisplayName() : null, message.getDate());
        return chatMessage;
    }
}
