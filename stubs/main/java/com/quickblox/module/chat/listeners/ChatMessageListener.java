package com.quickblox.module.chat.listeners;

import org.jivesoftware.smack.packet.Message;

/**
 * Stand-in for the QuickBlox 1.x SDK's listener of a private chat: hears each incoming message on
 * the chat connection's own thread.
 */
public interface ChatMessageListener {

    void onMessage(Message message);
}
