package com.peldelix.sdk.quickblox;

import org.jivesoftware.smack.packet.Message;

/**
 * One chat line: the XMPP message, its type (1 chat, 4 image) and when it was sent, in epoch
 * milliseconds.
 */
public class MessageWithDate {
    private int type;
    private Message message;
    private long date;

    /**
     * A message that arrives or is sent now.
     */
    public MessageWithDate(int type, Message message) {
        this(type, message, System.currentTimeMillis());
    }

    public MessageWithDate(int type, Message message, long date) {
        this.type = type;
        this.message = message;
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public Message getMessage() {
        return message;
    }

    public long getDate() {
        return date;
    }

    /**
     * The sender's QuickBlox id: the part of the from address before the first '-'.
     */
    public String getSender() {
        return message.getFrom() == null ? null : message.getFrom().split("-")[0];
    }
}
