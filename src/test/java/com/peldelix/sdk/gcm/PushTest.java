/*
 * Checks how pushes become notifications and screens. After signing in, the test makes a friend
 * who has a post, and a conversation by opening a chat with him. It then pauses the game and
 * removes window focus so pushes are shown as notifications. Each push is broadcast, its newest
 * notification opened and the started intent passed to onResume. A push for another user must
 * change no layer state, while the player's pushes open the friend's profile, his post and the
 * chat. Last, a plain-text app label becomes the notification title.
 */
package com.peldelix.sdk.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.content.Chat;
import com.peldelix.sdk.UI.content.UserProfile;
import com.peldelix.sdk.UnitySupport;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.quickblox.internal.core.LocalServer;
import com.quickblox.module.users.model.QBUser;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Layer states reported once the listener is set; the list stays empty while the push for
     * another user is handled.
     */
    private final List<Integer> layerStates = new CopyOnWriteArrayList<>();

    @Test
    public void eachPushOpensItsScreenAndOneForAnotherPlayerIsDropped() {
        ApiServer server = TestSupport.server();
        Activity game = TestSupport.startGame();
        TestSupport.logIn("facebook", "1001");
        String me = Session.getInstance().get(Session.Entity.Type.USER).getGuid();
        ApiServer.Player friend = server.newProviderPlayer("facebook", "2002");
        String post = friend.post(TestSupport.GAME_KEY.substring(20), "Beat level 5!");
        // The friend plays too, so he has a chat account; opening a chat with him makes the conversation
        LocalServer.signUp(new QBUser(friend.guid, friend.guid));
        Peldelix peldelix = Peldelix.getInstance();
        peldelix.openSocialBarView(Peldelix.VIEW_CHAT, Collections.singletonMap(Peldelix.PROPERTY_USER_ID, friend.guid));
        // Opening the chat makes exactly one conversation, whose object id the chat push uses
        // below.
        TestSupport.waitFor(() -> QuickBlox.getInstance().getCount() == 1);
        String conversation = QuickBlox.getInstance().getItem(0).getCustomObjectId();
        // The bar is closed and the looper idled before the listener is set, so the closing adds
        // nothing to layerStates.
        peldelix.closeSocialBarView();
        shadowOf(Looper.getMainLooper()).idle();
        peldelix.setOnLayerStateChangedListener((previous, current) -> layerStates.add(current));

        // The game goes to the background, where pushes are shown
        peldelix.onPause();
        ((ShadowViewRootImpl) Shadow.extract(game.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(false);

        // The uid is the friend's, not the signed-in player's, so the push is dropped and no layer
        // opens.
        open(receive(friend.guid, "[\"1\",\"" + me + "\"]"));
        assertEquals(List.of(), layerStates);

        open(receive(me, "[\"1\",\"" + friend.guid + "\"]"));
        // As the wait checks, actions "1" with the friend's guid bring up his profile, titled with
        // his display name. "2" with the post id brings up the post, and "3" with the conversation
        // id brings up the chat.
        UnitySupport.shown(game, titled(UserProfile.class, "facebook 2002"));
        open(receive(me, "[\"2\",\"" + post + "\"]"));
        UnitySupport.shown(game, view -> view instanceof com.peldelix.sdk.UI.content.Activity);
        UnitySupport.shown(game, view -> view instanceof TextView && "Beat level 5!".equals(((TextView) view).getText().toString()));
        open(receive(me, "[\"3\",\"" + conversation + "\"]"));
        UnitySupport.shown(game, titled(Chat.class, "facebook 2002"));

        // A game whose manifest gives its label as plain text shows pushes under that label
        application.getApplicationInfo().labelRes = 0;
        application.getApplicationInfo().nonLocalizedLabel = "Word Quest";
        // Only the title is read here; this notification is not opened.
        assertEquals("Word Quest", String.valueOf(receive(me, "[\"1\",\"" + friend.guid + "\"]").extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    /**
     * GCM delivers a push; the notification it shows.
     */
    private Notification receive(String userGuid, String actions) {
        // g_nid comes from the hash of the action string, so this last push repeats both the
        // actions and the g_nid of the earlier profile push.
        application.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("g_nid", "n" + actions.hashCode())
                .putExtra("message", "Hello").putExtra("uid", userGuid).putExtra("a", actions));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The last entry in the shadow's list is taken as the notification this push just posted.
        return shown.get(shown.size() - 1);
    }

    /**
     * The player taps the notification: the game resumes with its intent, and goes back.
     */
    private void open(Notification notification) {
        try {
            // Sending the content intent starts an activity, which Robolectric records for the
            // next line.
            notification.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // The recorded intent goes to onResume as the game's return would pass it, and the pause
        // after idling puts the game back in the background for the next push.
        Peldelix.getInstance().onResume(shadowOf(application).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Peldelix.getInstance().onPause();
    }

    private static Predicate<View> titled(Class<? extends ContentView> screen, String title) {
        // Matches a shown screen by its class and its title.
        return view -> screen.isInstance(view) && title.equals(((ContentView) view).getTitle());
    }
}
