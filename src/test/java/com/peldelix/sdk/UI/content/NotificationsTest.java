package com.peldelix.sdk.UI.content;

import static com.peldelix.sdk.UI.content.Pages.GAME;
import static com.peldelix.sdk.UI.content.Pages.all;
import static com.peldelix.sdk.UI.content.Pages.page;
import static com.peldelix.sdk.UI.content.Pages.texts;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.UI.components.Notification;
import com.peldelix.sdk.UI.components.NotificationList;
import com.peldelix.sdk.strings.Localisation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/**
 * The notifications page and the unread count the game is told.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static final int UNREAD = 0x3fb49978;

    /** S13: another player's follow, like and comment are listed unread and counted; a tap marks one read and opens what it is about. */
    @Test
    public void notifications() {
        Pages.start();
        Peldelix peldelix = Peldelix.getInstance();
        List<Integer> counts = new ArrayList<>();
        peldelix.setOnNotificationsChangedListener((notifications, chats) -> counts.add(notifications));
        TestSupport.logIn("facebook", "star");
        ApiServer.Player star = TestSupport.server().newProviderPlayer("facebook", "star");
        ApiServer.Player iris = TestSupport.server().newPlayer("iris", "iris@example.com", "secret");
        String run = star.post(GAME, "My run");
        iris.follow(star.guid);
        iris.like(run);
        iris.comment(run, "Nice run");
        // The game comes back to the front: the count is read again.
        peldelix.onPause();
        peldelix.onResume();
        TestSupport.waitFor(() -> !counts.isEmpty() && counts.get(counts.size() - 1) == 3);

        peldelix.openSocialBarView(Peldelix.VIEW_NOTIFICATIONS);
        Notifications page = page(Notifications.class);
        assertEquals(Localisation.getStrings().NotificationTitle, page.getTitle());
        TestSupport.waitFor(() -> types(page).equals(List.of("comment", "like", "follow")));
        assertEquals(UNREAD, color(page, 2));

        // The comment opens its activity and is read from then on, here and on the server.
        all(page, Notification.class).get(0).performClick();
        Activity comments = page(Activity.class);
        TestSupport.waitFor(() -> texts(comments).equals(List.of("My run", "Nice run")));
        assertEquals(2, (int) counts.get(counts.size() - 1));
        peldelix.handleBackButtonPressed();
        page(Notifications.class);
        assertEquals(0, color(page, 0));
        peldelix.closeSocialBarView();
        Pages.settle();
        peldelix.openSocialBarView(Peldelix.VIEW_NOTIFICATIONS);
        Notifications again = page(Notifications.class);
        TestSupport.waitFor(() -> types(again).size() == 3);
        assertEquals(0, color(again, 0));
        assertEquals(UNREAD, color(again, 2));

        // The follow opens the follower's profile.
        all(again, Notification.class).get(2).performClick();
        UserProfile profile = page(UserProfile.class);
        TestSupport.waitFor(() -> "iris".equals(profile.getTitle()));
        assertEquals(1, (int) counts.get(counts.size() - 1));
    }

    /** An unread count that rises while the page is open reloads its list. */
    @Test
    public void risingUnreadCountReloadsTheList() {
        Pages.start();
        Peldelix peldelix = Peldelix.getInstance();
        TestSupport.logIn("facebook", "moon");
        ApiServer.Player moon = TestSupport.server().newProviderPlayer("facebook", "moon");
        ApiServer.Player jay = TestSupport.server().newPlayer("jay", "jay@example.com", "secret");
        jay.follow(moon.guid);
        peldelix.openSocialBarView(Peldelix.VIEW_NOTIFICATIONS);
        Notifications page = page(Notifications.class);
        TestSupport.waitFor(() -> types(page).equals(List.of("follow")));

        jay.like(moon.post(GAME, "Night run"));
        peldelix.onPause();
        peldelix.onResume();
        TestSupport.waitFor(() -> types(page).equals(List.of("like", "follow")));

        // A reload while an older page is still coming drops that page and fetches the newest.
        jay.comment(moon.post(GAME, "Day run"), "Sunny");
        NotificationList list = all(page, NotificationList.class).get(0);
        list.loadMore(false, 20);
        list.refresh();
        TestSupport.waitFor(() -> types(page).equals(List.of("comment", "like", "follow")));
    }

    private static List<String> types(Notifications page) {
        List<String> types = new ArrayList<>();
        ListView list = all(page, ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            types.add(((com.peldelix.sdk.resources.Notification) list.getAdapter().getItem(i)).getNotificationBasic().getType());
        }
        return types;
    }

    /** The tint of the row at that position: unread rows are tinted. */
    private static int color(Notifications page, int position) {
        Pages.settle();
        return ((ColorDrawable) all(page, Notification.class).get(position).getBackground()).getColor();
    }
}
