package com.quickblox.module.chat;

import com.quickblox.internal.core.LocalServer;
import com.quickblox.module.chat.listeners.ChatMessageListener;
import com.quickblox.module.users.model.QBUser;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the QuickBlox 1.x SDK's one-to-one chat of a connection: sends a message to a user
 * id (the recipient gets a copy from this connection's user, body and extensions intact) and
 * hands every incoming one-to-one message to its listeners.
 */
public class QBPrivateChat {

    private final QBChatService connection;
    private final List<ChatMessageListener> listeners = new CopyOnWriteArrayList<ChatMessageListener>();

    QBPrivateChat(QBChatService connection) {
        this.connection = connection;
    }

    public void addChatMessageListener(ChatMessageListener listener) {
        listeners.add(listener);
    }

    public void removeChatMessageListener(ChatMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(int userId, Message message) throws XMPPException {
        QBUser sender = connection.getUser();
        if (sender == null) {
            throw new XMPPException("Not logged in to the chat");
        }
        Message sent = new Message(QBChatService.getJid(userId), Message.Type.chat);
        sent.setPacketID(message.getPacketID());
        sent.setFrom(QBChatService.getJid(sender.getId()));
        sent.setBody(message.getBody());
        for (PacketExtension extension : message.getExtensions()) {
            if (extension instanceof DefaultPacketExtension) {
                DefaultPacketExtension copy = new DefaultPacketExtension(extension.getElementName(), extension.getNamespace());
                for (String name : ((DefaultPacketExtension) extension).getNames()) {
                    copy.setValue(name, ((DefaultPacketExtension) extension).getValue(name));
                }
                extension = copy;
            }
            sent.addExtension(extension);
        }
        // Hands the copy to the in-memory LocalServer inside this process, which delivers it to
        // the recipient's available connection or holds it until one appears; the real SDK sends
        // the message over its XMPP connection to the chat server instead.
        LocalServer.route(userId, sent);
    }

    void hear(Message message) {
        for (ChatMessageListener listener : listeners) {
            try {
                listener.onMessage(message);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
