package com.quickblox.module.chat;

import com.quickblox.core.QBSettings;
import com.quickblox.internal.core.LocalServer;
import com.quickblox.module.chat.listeners.SessionCallback;
import com.quickblox.module.users.model.QBUser;

import org.jivesoftware.smack.packet.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the QuickBlox 1.x SDK's chat connection. getInstance() is this device's; a run that
 * plays a second user makes another one with new QBChatService(), logs it in as that user (id and
 * password), creates a private chat on it, turns presence on and sends through that chat. While
 * presence is on, the in-memory LocalServer routes the user's messages to the connection, which
 * hands them to the listeners of its private chats one after the other on its own thread; messages
 * for a user without such a connection wait for one.
 */
public class QBChatService {

    private static final String DOMAIN = "chat.quickblox.com";
    private static final QBChatService instance = new QBChatService();

    private volatile QBUser user;
    private final List<QBPrivateChat> privateChats = new CopyOnWriteArrayList<QBPrivateChat>();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "QuickBlox stand-in chat");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static QBChatService getInstance() {
        return instance;
    }

    public void loginWithUser(QBUser user, final SessionCallback callback) {
        final boolean loggedIn = LocalServer.checkPassword(user.getId(), user.getPassword());
        if (loggedIn) {
            this.user = user;
        }
        LocalServer.execute(new Runnable() {
            @Override
            public void run() {
                if (loggedIn) {
                    callback.onLoginSuccess();
                } else {
                    callback.onLoginError("Wrong user id or password");
                }
            }
        });
    }

    public QBPrivateChat createPrivateChat() {
        QBPrivateChat privateChat = new QBPrivateChat(this);
        privateChats.add(privateChat);
        return privateChat;
    }

    /**
     * Presence on: the user's messages, those that waited first, come to this connection.
     */
    public void startAutoSendPresence(int intervalSeconds) {
        if (user != null) {
            LocalServer.setAvailable(user.getId(), this);
        }
    }

    public void stopAutoSendPresence() {
        if (user != null) {
            LocalServer.setUnavailable(user.getId(), this);
        }
    }

    public void logout() {
        stopAutoSendPresence();
        user = null;
        privateChats.clear();
    }

    QBUser getUser() {
        return user;
    }

    /**
     * The chat address of a user: "<user id>-<application id>@<domain>".
     */
    static String getJid(int userId) {
        return userId + "-" + QBSettings.getInstance().getApplicationId() + "@" + DOMAIN;
    }

    /**
     * Called by the server for each message routed to this connection.
     */
    public void deliver(final Message message) {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                for (QBPrivateChat privateChat : privateChats) {
                    privateChat.hear(message);
                }
            }
        });
    }
}
