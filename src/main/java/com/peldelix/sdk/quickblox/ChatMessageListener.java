package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.util.Blocker;
import com.peldelix.sdk.util.Log;

import org.jivesoftware.smack.packet.Message;

/**
 * Listens to the QuickBlox private chat and hands each incoming message to ProcessMessage. It
 * waits for one message to be processed before the next, on the chat's own thread, so never on the
 * main thread or the controller.
 */
public class ChatMessageListener implements com.quickblox.module.chat.listeners.ChatMessageListener {
    private static final String LOG_TAG = "ChatMessageListener";
    private static ChatMessageListener instance;

    public static synchronized ChatMessageListener getInstance() {
        if (instance == null) {
            instance = new ChatMessageListener();
        }
        return instance;
    }

    private ChatMessageListener() {
    }

    @Override
    public void onMessage(Message message) {
        try {
            new Process(message).run();
        } catch (Exception e) {
            // A message without a conversation id or type, or one that cannot be processed, is
            // dropped.
            Log.e(LOG_TAG, "Could not process message: " + message.toXML(), e);
        }
    }

    /**
     * Runs ProcessMessage on a Blocker thread of its own and waits for it. Its failure is thrown.
     */
    private static class Process extends Blocker.BlockerRunnable {
        private Message message;

        Process(Message message) {
            this.message = message;
            logTag = LOG_TAG;
        }

        @Override
        public void run() {
            run(new ProcessMessage(message));
            success("Message processed");
        }
    }
}
