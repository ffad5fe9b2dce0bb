/*
 * Drives the SDK's chat pages end to end. Each chat test signs a user in through a Facebook
 * identity and makes a Friend with its own QuickBlox account and chat connection, which opens
 * conversations and sends messages to that user. The tests cover the chat list with unread counts,
 * sending and receiving, paging older history in by pulling the list down, a player without chat,
 * starting a chat from the friend list, and leaving or blocking from a long-press menu. signIn()
 * or startGame sets the activity and peldelix fields that waitForPage and the friend's calls rely
 * on, so it must run first.
 */
package com.peldelix.sdk.UI.content;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.AssetButton;
import com.peldelix.sdk.UI.components.ChatMessage;
import com.peldelix.sdk.UI.components.OverscrollingListView;
import com.peldelix.sdk.UI.drawable.NinePatchDrawable;
import com.peldelix.sdk.UI.notification.NotificationCenter;
import com.peldelix.sdk.UserSession;
import com.peldelix.sdk.plugins.utils.AuthPluginUtils;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.peldelix.sdk.strings.Localisation;
import com.quickblox.internal.core.LocalServer;
import com.quickblox.module.chat.QBChatService;
import com.quickblox.module.chat.QBPrivateChat;
import com.quickblox.module.chat.listeners.SessionCallback;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.module.custom.result.QBCustomObjectResult;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserResult;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Set by signIn or startGame; waitForPage reads this Activity's window, so it must be set
     * before any page is awaited.
     */
    private Activity activity;
    private Peldelix peldelix;

    @Test
    public void chatListShowsConversationsWithUnreadCounts() throws Exception {
        // The server lives for the whole test JVM, so each test signs in and makes friends under
        // ids of its own.
        signIn("me14");
        Friend friend = new Friend("f14");
        // A null name makes a one-on-one conversation with one unread message for the user.
        String conversationId = friend.startConversation(null);
        final int[] unreadChats = {-1};
        // -1 marks that the listener has not been called yet, unlike a real count of 0.
        peldelix.setOnNotificationsChangedListener((notifications, chats) -> unreadChats[0] = chats);

        // The conversation is new to the SDK: the message makes it fetch it.
        friend.say(conversationId, 1, "Hi there");
        peldelix.openSocialBarView(Peldelix.VIEW_CHAT);
        ChatList chatList = waitForPage(ChatList.class);
        // The row shows the friend's display name, the last message and the unread badge "1", and
        // the listener must also report one unread chat.
        TestSupport.waitFor(() -> texts(chatList).containsAll(asList("facebook f14", "Hi there", "1")) && unreadChats[0] == 1);

        // With no friends playing, the button below the list invites.
        TestSupport.waitFor(() -> !views(chatList, AssetButton.class).isEmpty());
        // The first AssetButton on the list page is the one below the list.
        views(chatList, AssetButton.class).get(0).performClick();
        waitForPage(SmartInvite.class);
        // Back pops SmartInvite and returns true, leaving the chat list on top.
        assertTrue(peldelix.handleBackButtonPressed());
        waitForPage(ChatList.class);

        ListView list = views(chatList, ListView.class).get(0);
        // A null view at position 0 is enough to open the first conversation.
        list.performItemClick(null, 0, 0);
        Chat chat = waitForPage(Chat.class);
        assertEquals("facebook f14", chat.getTitle());
        // Opening the chat marks it read, so both the listener and NotificationCenter drop to
        // zero.
        TestSupport.waitFor(() -> unreadChats[0] == 0 && NotificationCenter.getInstance().getNumberOfUnreadConversations() == 0);
    }

    @Test
    public void chatWithAUserSendsAndReceives() throws Exception {
        signIn("me15");
        Friend friend = new Friend("f15");

        // Opening by the friend's player guid with no conversation yet shows an empty chat with a
        // greeting.
        peldelix.openSocialBarView(Peldelix.VIEW_CHAT, Collections.singletonMap(Peldelix.PROPERTY_USER_ID, friend.player.guid));
        Chat chat = waitForPage(Chat.class);
        TestSupport.waitFor(() -> texts(chat).contains("Say hello to facebook f15!"));
        assertEquals("facebook f15", chat.getTitle());

        EditText input = views(chat, EditText.class).get(0);
        input.setText("Hello");
        // IME_ACTION_SEND sends the text as the keyboard's send key does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        TestSupport.waitFor(() -> friend.received.size() == 1);
        assertEquals("Hello", friend.received.get(0).getBody());

        // The SDK's message carries its conversation id in an extension with namespace "", the
        // same shape say() builds, so the reply lands in the open chat.
        friend.say(((DefaultPacketExtension) friend.received.get(0).getExtension("")).getValue("conversationId"), 1, "Hello back");
        TestSupport.waitFor(() -> texts(chat).containsAll(asList("Hello", "Hello back")));
    }

    @Test
    public void chatByConversationIdLoadsOlderMessagesOnPull() throws Exception {
        signIn("me15b");
        Friend friend = new Friend("f15b");
        String conversationId = friend.startConversation(null);
        // Twenty-five messages go into stored history; only the last is also sent live, so at
        // first the SDK holds just one.
        for (int i = 1; i <= 25; i++) {
            friend.store(conversationId, "Message " + i);
        }
        friend.say(conversationId, 1, "Message 25");
        // Waits until the live message makes the SDK know the conversation before opening it by
        // id.
        TestSupport.waitFor(() -> QuickBlox.getInstance().getItem(conversationId) != null);

        peldelix.openSocialBarView(Peldelix.VIEW_CHAT, Collections.singletonMap(Peldelix.PROPERTY_CONVERSATION_ID, conversationId));
        Chat chat = waitForPage(Chat.class);
        OverscrollingListView list = views(chat, OverscrollingListView.class).get(0);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        assertEquals(1, QuickBlox.getInstance().getItem(conversationId).getCount());

        // The user drags the list down from its start.
        touch(list, MotionEvent.ACTION_DOWN, 100);
        // Dragging 300 pixels down while the list sits at its start asks for older messages.
        touch(list, MotionEvent.ACTION_MOVE, 400);
        touch(list, MotionEvent.ACTION_UP, 400);
        // 21 is the live message plus twenty older ones, 24 down to 5; Message 25 is not loaded
        // twice because store() and say() give it the same id, so the oldest is Message 5.
        TestSupport.waitFor(() -> QuickBlox.getInstance().getItem(conversationId).getCount() == 21);
        assertEquals("Message 5", QuickBlox.getInstance().getItem(conversationId).getItem(0).getMessage().getBody());
    }

    @Test
    public void chatByProviderIdWithAPlayerWithoutChatAsksToUpdate() {
        signIn("me15c");
        // A player at the provider with no QuickBlox account, unlike a Friend.
        TestSupport.server().newProviderPlayer("facebook", "f15c");

        Map<String, String> properties = new HashMap<>();
        // Opens by provider and the user's id there instead of by player guid.
        properties.put(Peldelix.PROVIDER_ID, "facebook");
        properties.put(Peldelix.PROPERTY_USER_ID, "f15c");
        peldelix.openSocialBarView(Peldelix.VIEW_CHAT, properties);
        Chat chat = waitForPage(Chat.class);
        TestSupport.waitFor(() -> texts(chat).contains("Chat is not available. Please update the game."));
        assertEquals("facebook f15c", chat.getTitle());
        // The input is disabled because this player cannot chat.
        assertFalse(views(chat, EditText.class).get(0).isEnabled());
    }

    /** A bubble draws inside its bounds, and the same each time it is drawn. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bubbleDrawsInPlaceAndTheSameEachTime() {
        // NATIVE graphics mode makes the draws produce real pixels to compare.
        NinePatchDrawable bubble = NinePatchDrawable.createFromAsset(RuntimeEnvironment.getApplication().getResources(), "/com/peldelix/sdk/assets/chatOwnBubble.png");
        Rect bounds = new Rect(30, 20, 130, 80);
        bubble.setBounds(bounds);
        // second is copied from first before any drawing, so both start transparent.
        Bitmap first = Bitmap.createBitmap(140, 100, Bitmap.Config.ARGB_8888), second = first.copy(Bitmap.Config.ARGB_8888, true);
        bubble.draw(new Canvas(first));
        bubble.draw(new Canvas(second));
        assertEquals(bounds, bubble.getBounds());
        // x 15 lies left of the bounds starting at 30, so it stays transparent; x 80 lies inside.
        assertEquals(0, Color.alpha(first.getPixel(15, 50)));
        assertTrue(Color.alpha(first.getPixel(80, 50)) > 0);
        // Drawing twice gives the same pixels and leaves the bounds as set.
        assertTrue(first.sameAs(second));
    }

    /** A message's day is the reader's local day, not the UTC one. */
    @Test
    public void messageTimeNamesTheLocalDay() {
        activity = TestSupport.startGame();
        // Epoch milliseconds count whole UTC days plus the time of day, so the remainder is the
        // time since UTC midnight; at 09:30 UTC it is 34,200,000.
        long now = System.currentTimeMillis(), hour = 3_600_000L, utcTime = now % (24 * hour);
        TimeZone zone = TimeZone.getDefault();
        try {
            // Before UTC noon, 23:00 UTC yesterday is 11:00 today at UTC+12. From noon on, 01:00
            // UTC today is 13:00 yesterday at UTC-12.
            boolean morning = utcTime < 12 * hour;
            // A twelve-hour offset puts the local day one away from the UTC day in either case.
            TimeZone.setDefault(TimeZone.getTimeZone(morning ? "GMT+12:00" : "GMT-12:00"));
            ChatMessage message = new ChatMessage(activity);
            message.setDate(null, morning ? now - utcTime - hour : now - utcTime + hour);
            StringBuilder shown = new StringBuilder();
            for (TextView view : views(message, TextView.class)) shown.append(view.getText()).append(' ');
            // Yesterday must show only in the afternoon case; in the morning case the message is
            // yesterday in UTC but today locally.
            assertEquals(!morning, shown.toString().contains(Localisation.getStrings().ChatViewTimestampYesterday));
        } finally {
            // The default time zone is global to the JVM, so it is restored even if the assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void friendListStartsAChatWithAFriendWhoPlays() {
        signIn("me16");
        // f16 plays and has chat; notplaying16 is only a friend at the provider, so the friend
        // list must hold one entry.
        new Friend("f16");
        TestSupport.server().addProviderFriends("facebook", "me16", "f16");
        TestSupport.server().addProviderFriends("facebook", "me16", "notplaying16");

        peldelix.openSocialBarView(Peldelix.VIEW_CHAT);
        ChatList chatList = waitForPage(ChatList.class);
        TestSupport.waitFor(() -> !views(chatList, AssetButton.class).isEmpty());
        views(chatList, AssetButton.class).get(0).performClick();
        FriendList friendList = waitForPage(FriendList.class);
        // With a friend playing, the button opens the friend list instead of the invite page seen
        // in the first test.
        assertEquals("Send message", friendList.getTitle());
        ListView list = views(friendList, ListView.class).get(0);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 && texts(friendList).contains("facebook f16"));

        list.performItemClick(null, 0, 0);
        Chat chat = waitForPage(Chat.class);
        TestSupport.waitFor(() -> "facebook f16".equals(chat.getTitle()) && texts(chat).contains("Say hello to facebook f16!"));
        // Unlike the player without chat, this friend's chat takes input.
        assertTrue(views(chat, EditText.class).get(0).isEnabled());
    }

    @Test
    public void leavingAGroupAndBlockingTakeConversationsOffTheList() throws Exception {
        signIn("me14b");
        Friend friend = new Friend("f14b");
        String group = friend.startConversation("Crew");
        String single = friend.startConversation(null);
        friend.say(group, 1, "Welcome to the crew");
        friend.say(single, 1, "Psst");
        peldelix.openSocialBarView(Peldelix.VIEW_CHAT);
        ChatList chatList = waitForPage(ChatList.class);
        ListView list = views(chatList, ListView.class).get(0);
        // Both conversations must be listed before the menus are used.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);

        // The newest conversation is on top: the one-on-one offers only Block.
        longClick(list, 0);
        // A one-on-one conversation's menu has a single item.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // Blocking takes the one-on-one off the list.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // Messages come in order: once the second one shows, the first was dropped.
        friend.say(single, 1, "Still there?");
        friend.say(group, 1, "Anyone?");
        TestSupport.waitFor(() -> QuickBlox.getInstance().getItem(group).getCount() == 2);
        // The one-on-one still holds one message, so Still there? was dropped.
        assertEquals(1, QuickBlox.getInstance().getItem(single).getCount());

        // The group offers Leave, then Block.
        longClick(list, 0);
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        // Item 0 of the group's menu is Leave.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // Leaving takes the group off the list and sends the friend one notice.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0 && friend.received.size() == 1);
        // The notice carries type "2", unlike the 1 that say() sends.
        assertEquals("2", ((DefaultPacketExtension) friend.received.get(0).getExtension("")).getValue("type"));
        // The stored conversation keeps only the friend as participant.
        assertEquals(asList(friend.id), ((QBCustomObjectResult) LocalServer.getObject("Conversation", group)).getCustomObject().getFields().get("participants"));
    }

    /**
     * Starts the game and signs a user of its own in through its Facebook id, then waits for the
     * chat to be up for that user.
     */
    private void signIn(String facebookId) {
        activity = TestSupport.startGame();
        peldelix = Peldelix.getInstance();
        // Builds the identity map from the Facebook id and two strings derived from it.
        peldelix.verifyUserIdentity("facebook", AuthPluginUtils.createMap(facebookId, "token-" + facebookId, "external-" + facebookId, 0), null);
        // Besides authentication, waits for the display name the server gives, a known QuickBlox
        // id and QuickBlox being up; the Friend methods read that id.
        TestSupport.waitFor(() -> peldelix.isUserAuthenticated() && UserSession.getInstance().getUser().getEntityBasic().getDisplayName().equals("facebook " + facebookId)
                && myQuickBloxId() != null && QuickBlox.getInstance().up);
    }

    private static String myQuickBloxId() {
        // Can give null before the id is known, which is why signIn waits on it.
        return QuickBlox.getInstance().getQuickBloxIdNow(UserSession.getInstance().getUser().getEntityBasic().getGuid());
    }

    /**
     * A Facebook friend who plays and chats on a device of its own: a QuickBlox account and a chat
     * connection of its own, through the stand-ins.
     */
    private static class Friend {
        /**
         * The friend's player at the server, whose guid is also its QuickBlox login and password.
         */
        final ApiServer.Player player;
        /**
         * The friend's numeric QuickBlox user id as a string, used in participants and as sender.
         */
        final String id;
        final QBPrivateChat chat;
        /**
         * A CopyOnWriteArrayList lets waitFor lambdas read it while the chat listener appends.
         */
        final List<Message> received = new CopyOnWriteArrayList<>();

        Friend(String facebookId) {
            player = TestSupport.server().newProviderPlayer("facebook", facebookId);
            // The friend signs up at LocalServer, and the password is set on the returned user
            // before logging in with it.
            QBUser user = ((QBUserResult) LocalServer.signUp(new QBUser(player.guid, player.guid))).getUser();
            user.setPassword(player.guid);
            id = String.valueOf(user.getId());
            QBChatService connection = new QBChatService();
            // The callbacks do nothing; tests wait on the messages received instead.
            connection.loginWithUser(user, new SessionCallback() {
                @Override
                public void onLoginSuccess() {
                }

                @Override
                public void onLoginError(String error) {
                }
            });
            chat = connection.createPrivateChat();
            chat.addChatMessageListener(received::add);
            connection.startAutoSendPresence(60);
        }

        /**
         * A conversation of this friend and the SDK's user, a group when named; one unread for the user.
         */
        String startConversation(String name) {
            QBCustomObject conversation = new QBCustomObject("Conversation");
            conversation.put("name", name);
            // Participants and permissions both list the friend, then the user.
            conversation.put("participants", new ArrayList<>(asList(id, myQuickBloxId())));
            conversation.put("permissions", new ArrayList<>(asList(id, myQuickBloxId())));
            conversation.put("acceptedValues", "{}");
            // Keyed by the user's QuickBlox id, so the user has exactly one unread.
            conversation.put("unreadCounts", "{\"" + myQuickBloxId() + "\":1}");
            return ((QBCustomObjectResult) LocalServer.createObject(conversation)).getCustomObject().getCustomObjectId();
        }

        /**
         * Keeps a message in the conversation's history, as this friend's SDK does for each one sent.
         */
        void store(String conversationId, String body) {
            QBCustomObject message = new QBCustomObject("Message");
            message.put("conversationId", conversationId);
            // messageId equals the body, as say()'s packet id does, so a stored and a live message
            // with one body match.
            message.put("messageId", body);
            message.put("type", 1);
            message.put("body", body);
            message.put("sender", id);
            LocalServer.createObject(message);
        }

        void say(String conversationId, int type, String body) throws Exception {
            Message message = new Message();
            message.setPacketID(body);
            message.setBody(body);
            DefaultPacketExtension extension = new DefaultPacketExtension("extraParams", "");
            extension.setValue("conversationId", conversationId);
            extension.setValue("type", String.valueOf(type));
            message.addExtension(extension);
            // The user's id is parsed as an integer, so signIn must have made it known first.
            chat.sendMessage(Integer.valueOf(myQuickBloxId()), message);
        }
    }

    private <T extends ContentView> T waitForPage(Class<T> type) {
        TestSupport.waitFor(() -> {
            List<ContentView> pages = views(activity.getWindow().getDecorView(), ContentView.class);
            // A page is in place once the screen's slide is over.
            return !pages.isEmpty() && type.isInstance(pages.get(pages.size() - 1)) && ((View) pages.get(pages.size() - 1).getParent()).getAnimation() == null;
        });
        List<ContentView> pages = views(activity.getWindow().getDecorView(), ContentView.class);
        // views() lists in preorder, so the last ContentView is the top page.
        return type.cast(pages.get(pages.size() - 1));
    }

    private static void longClick(ListView list, int position) {
        // Calls the listener directly with a null view instead of simulating a long press.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    }

    private static void touch(View view, int action, float y) {
        // Down and event time are the same, x stays at 50 and no meta keys are set.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched.
        event.recycle();
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            // Only views that are shown count, so hidden labels cannot satisfy a wait.
            if (view.isShown()) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Preorder walk, the same as in the other tests.
     */
    private static <T> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
