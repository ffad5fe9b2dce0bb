package com.peldelix.sdk.quickblox;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Colors;
import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.PeldelixBuildConfig;
import com.peldelix.sdk.UI.components.AvatarView;
import com.peldelix.sdk.UI.components.UserRow;
import com.peldelix.sdk.UI.notification.NotificationCenter;
import com.peldelix.sdk.UserSession;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Blocker;
import com.peldelix.sdk.util.Log;
import com.peldelix.sdk.util.TypefaceManager;
import com.quickblox.core.QBCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.result.Result;
import com.quickblox.module.auth.QBAuth;
import com.quickblox.module.chat.QBChatService;
import com.quickblox.module.chat.QBPrivateChat;
import com.quickblox.module.chat.listeners.SessionCallback;
import com.quickblox.module.custom.QBCustomObjects;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.module.users.QBUsers;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserResult;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The chat singleton, and the adapter of the conversation list. While a verified user exists and
 * the device is online, the user is signed in to QuickBlox (login and password: the user's guid,
 * signed up first when new) and to its chat, and the conversations and their participants are
 * loaded; when the user goes away or changes, or the device goes offline, it is all torn down.
 * Everything that waits on a Blocker runs on this class's worker thread, one job after the other,
 * never on the controller. The unread conversation count goes to NotificationCenter with every
 * change of the list.
 */
public class QuickBlox extends BaseAdapter {
    private static final String LOG_TAG = "QuickBlox";
    private static final String CHAT_DOMAIN = "chat.quickblox.com";
    private static QuickBlox instance;

    public static String APP_ID;
    public static String AUTH_KEY;
    public static String AUTH_SECRET;

    static {
        // Picked once, when the class loads, from the build environment, as the Mixpanel token is.
        if (PeldelixBuildConfig.isMasterEnvironment()) {
            APP_ID = "YOUR_QUICKBLOX_MASTER_APP_ID";
            AUTH_KEY = "YOUR_QUICKBLOX_MASTER_AUTH_KEY";
            AUTH_SECRET = "YOUR_QUICKBLOX_MASTER_AUTH_SECRET";
        } else {
            APP_ID = "YOUR_QUICKBLOX_DEVELOPMENT_APP_ID";
            AUTH_KEY = "YOUR_QUICKBLOX_DEVELOPMENT_AUTH_KEY";
            AUTH_SECRET = "YOUR_QUICKBLOX_DEVELOPMENT_AUTH_SECRET";
        }
    }

    public interface OnConversationListener {
        void onConversation(Conversation conversation);
    }

    public interface OnParticipantsListener {
        void onParticipants();
    }

    /**
     * Keyed by custom object id, newest first (the ids grow with time). Changed on the controller,
     * read on Blocker threads too.
     */
    Map<String, Conversation> conversations = new ConcurrentSkipListMap<>(Collections.<String>reverseOrder());
    /**
     * Signed in and the conversations loaded.
     */
    public boolean up;
    QBUser quickBloxUser;
    String quickBloxId;
    QBPrivateChat quickBloxPrivateChat;

    private Map<String, String> quickBloxIds = Collections.synchronizedMap(new HashMap<String, String>());
    private Map<String, Entity> participants = Collections.synchronizedMap(new HashMap<String, Entity>());
    /**
     * The accepted conversations as the list shows them, renewed on the main thread only.
     */
    private List<Conversation> items = new ArrayList<>();
    private Handler worker;
    /**
     * The guid signed in to QuickBlox; used on the worker only.
     */
    private String signedInGuid;

    public static synchronized QuickBlox getInstance() {
        if (instance == null) {
            instance = new QuickBlox();
        }
        return instance;
    }

    /**
     * Runs inside Peldelix's constructor, so it must not reach Peldelix, its controller or the
     * OperationHandler.
     */
    private QuickBlox() {
        HandlerThread thread = new HandlerThread(LOG_TAG);
        thread.start();
        worker = new Handler(thread.getLooper());

        UserSession.getInstance().addUserSessionObserver(new UserSession.UserSessionObserver() {
            @Override
            public void onUserSessionUpdated(UserSession userSession) {
                // verifying and cleaning only lead to one of these two
                if (userSession.getState() == UserSession.State.verified || userSession.getState() == UserSession.State.unidentified) {
                    update();
                }
            }
        });
    }

    public void onConnectivityChanged(boolean connected) {
        update();
    }

    /**
     * Brings QuickBlox in line with the user session and the connectivity, on the worker: a user
     * who went away or changed, or the loss of the connection, tears down; a verified user while
     * online is then set up. Only a user who went away or changed is forgotten with its
     * conversations and ids.
     */
    private void update() {
        worker.post(new Runnable() {
            @Override
            public void run() {
                UserSession userSession = UserSession.getInstance();
                Entity user = userSession.getState() == UserSession.State.verified ? userSession.getUser() : null;
                String userGuid = user == null ? null : user.getEntityBasic().getGuid();
                String guid = OperationHandler.connectivity ? userGuid : null;
                if (TextUtils.equals(guid, signedInGuid)) {
                    return;
                }
                if (signedInGuid != null) {
                    tearDown(!signedInGuid.equals(userGuid));
                }
                if (guid != null) {
                    setUp(user);
                }
            }
        });
    }

    private void setUp(Entity user) {
        try {
            new Steps("QuickBlox set-up", new LogIn(user), new GetConversations(), new GetParticipants(), new Blocker.BlockerRunnable() {
                @Override
                protected void run() {
                    Peldelix.getController().post(new Runnable() {
                        @Override
                        public void run() {
                            up = true;
                            for (Conversation conversation : conversations.values()) {
                                if (conversation.getCount() == 0) {
                                    conversation.retrieveOlder(null);
                                }
                            }
                            notifyDataSetChanged();
                            success("QuickBlox is up");
                        }
                    });
                }
            }).run();
            signedInGuid = user.getEntityBasic().getGuid();
            // Presence tells the chat to deliver, the messages that waited first. They come after
            // the conversations, so that they find them.
            QBChatService.getInstance().startAutoSendPresence(60);
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Could not set QuickBlox up", e);
            tearDown(false);
        }
    }

    private void tearDown(boolean forget) {
        try {
            new Steps("QuickBlox tear-down", new TearDown()).run();
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Could not tear QuickBlox down", e);
        }
        signedInGuid = null;
        if (forget) {
            // Waited for, so that it cannot clear what the next user's set-up puts in.
            Blocker.getMainBlocker().run(new Blocker.BlockerRunnable() {
                @Override
                protected void run() {
                    conversations.clear();
                    quickBloxIds.clear();
                    participants.clear();
                    notifyDataSetChanged();
                    success("QuickBlox forgot the user");
                }
            });
        }
    }

    /**
     * Runs the steps one after the other on the worker, each on a Blocker thread of its own. A
     * failure ends the row; it is logged, and then onFailure (may be null) runs on the controller.
     */
    void runOnWorker(final String tag, final Runnable onFailure, final Blocker.BlockerRunnable... steps) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new Steps(tag, steps).run();
                } catch (RuntimeException e) {
                    Log.e(LOG_TAG, tag + " failed", e);
                    if (onFailure != null) {
                        Peldelix.getController().post(onFailure);
                    }
                }
            }
        });
    }

    /**
     * Finds or creates the one-on-one conversation of the user with other. The listener hears on
     * the controller, with null when other has no QuickBlox account or it failed.
     */
    public void retrieveConversation(Entity other, final OnConversationListener onConversationListener) {
        ResourceFactory<Entity> users = new ResourceFactory<>(Entity.class);
        users.add(UserSession.getInstance().getUser());
        users.add(other);
        runOnWorker("Retrieve conversation", new Runnable() {
            @Override
            public void run() {
                onConversationListener.onConversation(null);
            }
        }, new GetQuickBloxIds(users), new GetConversation(users, onConversationListener));
    }

    /**
     * Sends a message of the type (1 chat, 2 changed, 3 removed, 4 image) to the other
     * participants. A chat or image message shows in the conversation at once, is kept as a
     * "Message" object for the history and raises the others' unread counts before it goes out.
     */
    public void sendMessage(final int type, String body, final Conversation conversation) {
        final Message message = new Message();
        message.setBody(body);
        message.setFrom(getJid(quickBloxId));
        DefaultPacketExtension extension = new DefaultPacketExtension("extraParams", "");
        extension.setValue("conversationId", conversation.getCustomObjectId());
        extension.setValue("type", String.valueOf(type));
        message.addExtension(extension);

        Blocker.BlockerRunnable send = new Blocker.BlockerRunnable() {
            @Override
            protected void run() throws Exception {
                for (String participant : conversation.getParticipants()) {
                    if (!participant.equals(quickBloxId)) {
                        quickBloxPrivateChat.sendMessage(Integer.valueOf(participant), message);
                    }
                }
                success("Message sent");
            }
        };
        if (type != 1 && type != 4) {
            runOnWorker("Send message", null, send);
            return;
        }

        final MessageWithDate messageWithDate = new MessageWithDate(type, message);
        Peldelix.getController().post(new Runnable() {
            @Override
            public void run() {
                conversation.addMessage(messageWithDate);
                conversation.notifyDataSetChanged();
                notifyDataSetChanged();
            }
        });
        Blocker.BlockerRunnable store = new Blocker.BlockerRunnable() {
            @Override
            protected void run() {
                QBCustomObject stored = new QBCustomObject("Message");
                stored.put("conversationId", conversation.getCustomObjectId());
                stored.put("messageId", message.getPacketID());
                stored.put("type", type);
                stored.put("body", message.getBody());
                stored.put("sender", quickBloxId);
                QBCustomObjects.createObject(stored, new QBCallback() {
                    @Override
                    public void onComplete(Result result, Object o) {
                        onComplete(result);
                    }

                    @Override
                    public void onComplete(Result result) {
                        // Without its history object the message still goes out.
                        success("Message stored: " + result);
                    }
                });
            }
        };
        runOnWorker("Send message", null, store, conversation.changeUnreadCounts(true), send);
    }

    /**
     * Takes me out of a group conversation; the others hear of it through a changed message.
     */
    public void leaveConversation(final Conversation conversation) {
        runOnWorker("Leave conversation", null, new GetParticipants(conversation), new Blocker.BlockerRunnable() {
            @Override
            protected void run() {
                ResourceFactory<Entity> users = new ResourceFactory<>(Entity.class);
                for (String participant : conversation.getParticipants()) {
                    if (!participant.equals(quickBloxId)) {
                        users.add(getParticipant(participant));
                    }
                }
                run(new UpdateConversation(conversation, users, conversation.avatar, conversation.name));
                success("Conversation left");
            }
        });
    }

    /**
     * Accepts or blocks a conversation for me. A blocked one leaves the list, and its messages are
     * ignored.
     */
    public void changeAcceptedValue(final Conversation conversation, boolean accepted) {
        conversation.setAccepted(accepted);
        conversation.sendFieldsToQuickBlox(new String[]{"acceptedValues"}, new QBCallback() {
            @Override
            public void onComplete(Result result, Object o) {
                onComplete(result);
            }

            @Override
            public void onComplete(Result result) {
                if (!result.isSuccess()) {
                    Log.w(LOG_TAG, "Could not store accepted value of " + conversation.getCustomObjectId() + ", " + result);
                }
            }
        });
        notifyDataSetChanged();
    }

    public String getQuickBloxIdNow(String guid) {
        return quickBloxIds.get(guid);
    }

    public void setQuickBloxIdNow(String guid, String quickBloxId) {
        quickBloxIds.put(guid, quickBloxId);
    }

    public void setParticipantNow(String quickBloxId, Entity user) {
        participants.put(quickBloxId, user);
    }

    public Entity getParticipant(String quickBloxId) {
        return participants.get(quickBloxId);
    }

    /**
     * The chat address of a QuickBlox user.
     */
    static String getJid(String quickBloxId) {
        return quickBloxId + "-" + APP_ID + "@" + CHAT_DOMAIN;
    }

    /**
     * Renews the list and the unread conversation count on the main thread; from any other thread
     * it is posted there.
     */
    @Override
    public void notifyDataSetChanged() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Peldelix.getController().post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
            return;
        }
        ArrayList<Conversation> accepted = new ArrayList<>();
        int unread = 0;
        for (Conversation conversation : conversations.values()) {
            if (conversation.isAccepted()) {
                accepted.add(conversation);
                if (conversation.getMyUnreadCount() > 0) {
                    unread++;
                }
            }
        }
        items = accepted;
        super.notifyDataSetChanged();
        NotificationCenter.getInstance().setNumberOfUnreadConversations(unread);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Conversation getItem(int position) {
        return items.get(position);
    }

    /**
     * The conversation with this custom object id, or null.
     */
    public Conversation getItem(String customObjectId) {
        return conversations.get(customObjectId);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConversationRow row = convertView instanceof ConversationRow ? (ConversationRow) convertView : new ConversationRow(parent.getContext());
        row.setConversation(getItem(position));
        return row;
    }

    /**
     * Runs nested runnables one after the other, each on a Blocker thread of its own, and waits for
     * each. Called directly, so a failure is thrown.
     */
    private static class Steps extends Blocker.BlockerRunnable {
        private Blocker.BlockerRunnable[] steps;

        Steps(String tag, Blocker.BlockerRunnable... steps) {
            logTag = tag;
            this.steps = steps;
        }

        @Override
        public void run() {
            for (Blocker.BlockerRunnable step : steps) {
                run(step);
            }
            success(logTag + " done");
        }
    }

    /**
     * Opens a QuickBlox session, signs the user in (signing up first when there is no such user),
     * logs in to the chat and listens to the private chat.
     */
    private class LogIn extends Blocker.BlockerRunnable {
        private Entity user;
        private QBUser qbUser;

        LogIn(Entity user) {
            this.user = user;
        }

        @Override
        protected void run() {
            String guid = user.getEntityBasic().getGuid();
            qbUser = new QBUser(guid, guid);
            QBSettings.getInstance().fastConfigInit(APP_ID, AUTH_KEY, AUTH_SECRET);
            QBAuth.createSession(new QBCallback() {
                @Override
                public void onComplete(Result result, Object o) {
                    onComplete(result);
                }

                @Override
                public void onComplete(Result result) {
                    if (result.isSuccess()) {
                        signIn(true);
                    } else {
                        failure("QBAuth.createSession did not yield a successful result, " + result);
                    }
                }
            });
        }

        private void signIn(final boolean signUpIfAbsent) {
            QBUsers.signIn(qbUser, new QBCallback() {
                @Override
                public void onComplete(Result result, Object o) {
                    onComplete(result);
                }

                @Override
                public void onComplete(Result result) {
                    if (result.isSuccess()) {
                        logInToChat(((QBUserResult) result).getUser());
                    } else if (signUpIfAbsent) {
                        QBUsers.signUp(qbUser, new QBCallback() {
                            @Override
                            public void onComplete(Result result, Object o) {
                                onComplete(result);
                            }

                            @Override
                            public void onComplete(Result result) {
                                if (result.isSuccess()) {
                                    signIn(false);
                                } else {
                                    failure("QBUsers.signUp did not yield a successful result, " + result);
                                }
                            }
                        });
                    } else {
                        failure("QBUsers.signIn did not yield a successful result, " + result);
                    }
                }
            });
        }

        private void logInToChat(QBUser signedIn) {
            signedIn.setPassword(qbUser.getPassword());
            quickBloxUser = signedIn;
            quickBloxId = String.valueOf(signedIn.getId());
            setQuickBloxIdNow(signedIn.getLogin(), quickBloxId);
            setParticipantNow(quickBloxId, user);
            QBChatService.getInstance().loginWithUser(signedIn, new SessionCallback() {
                @Override
                public void onLoginSuccess() {
                    quickBloxPrivateChat = QBChatService.getInstance().createPrivateChat();
                    quickBloxPrivateChat.addChatMessageListener(ChatMessageListener.getInstance());
                    success("Signed in to QuickBlox as " + quickBloxId);
                }

                @Override
                public void onLoginError(String error) {
                    failure("QBChatService login failed, " + error);
                }
            });
        }
    }

    /**
     * A row of the conversation list: the avatar, the name over the last message, and my unread
     * count when there is one.
     */
    private static class ConversationRow extends LinearLayout {
        private static Bitmap defaultAvatar = Utilities.getBitmapFromAsset("/com/peldelix/sdk/assets/defaultAvatar.png");
        private AvatarView avatar;
        private TextView name;
        private TextView lastMessage;
        private TextView unreadCount;
        private String avatarUrl;

        ConversationRow(Context context) {
            super(context);
            Utilities.Scaler scaler = new Utilities.Scaler(context);
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));

            avatar = new AvatarView(context);
            avatar.setLayoutParams(new LinearLayout.LayoutParams(scaler.scale(36), scaler.scale(36)));
            avatar.setRoundSquare(true);
            avatar.setBitmap(defaultAvatar);
            addView(avatar);

            // Weight 1 gives the texts all the width the avatar and the count leave.
            LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            textsParams.setMargins(scaler.scale(10), 0, scaler.scale(10), 0);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setLayoutParams(textsParams);
            addView(texts);

            name = createText(context, Colors.ELEMENT_CHAT_USER_FONT, scaler.scaleText(Colors.ELEMENT_CHAT_USER_FONT_SIZE), Colors.ELEMENT_CHAT_USER_FONT_COLOR);
            texts.addView(name);

            lastMessage = createText(context, Colors.TXT_CHATLIST_TIMESTAMP_FONT, scaler.scaleText(Colors.TXT_CHATLIST_TIMESTAMP_FONT_SIZE), Colors.TXT_CHATLIST_TIMESTAMP_FONT_COLOR);
            texts.addView(lastMessage);

            unreadCount = createText(context, Colors.ELEMENT_CHAT_BLOCK_FONT, scaler.scaleText(Colors.ELEMENT_CHAT_BLOCK_FONT_SIZE), Colors.ELEMENT_CHAT_BLOCK_FONT_COLOR);
            unreadCount.setBackgroundColor(Colors.ELEMENT_CHAT_BLOCK_BG_COLOR);
            unreadCount.setPadding(scaler.scale(6), scaler.scale(2), scaler.scale(6), scaler.scale(2));
            addView(unreadCount);
        }

        private static TextView createText(Context context, String font, float size, int color) {
            TextView textView = new TextView(context);
            textView.setTypeface(TypefaceManager.getTypeface(font));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            textView.setTextColor(color);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            return textView;
        }

        void setConversation(Conversation conversation) {
            name.setText(conversation.getName());
            lastMessage.setText(conversation.getCount() == 0 ? "" : conversation.getItem(conversation.getCount() - 1).getMessage().getBody());
            unreadCount.setText(String.valueOf(conversation.getMyUnreadCount()));
            unreadCount.setVisibility(conversation.getMyUnreadCount() > 0 ? VISIBLE : GONE);

            String url = conversation.getAvatar();
            if (TextUtils.equals(url, avatarUrl)) {
                return;
            }
            avatarUrl = url;
            avatar.setBitmap(defaultAvatar);
            avatar.setTag(null);
            if (url == null) {
                return;
            }
            UserRow.loadAvatar(avatar, url);
        }
    }
}
