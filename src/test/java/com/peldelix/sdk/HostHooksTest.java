/*
 * Two tests drive the social bar through Peldelix and inspect the activity's view tree. The first
 * checks that opening notifications with no logged-in user calls the login request listener and
 * shows no page until the user logs in. The second checks that an avatar click passes the poster's
 * guid to the open-profile listener, and that UserProfile opens only when the listener returns
 * true. shows walks the view tree depth-first to find a page of a given type.
 */
package com.peldelix.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.content.Notifications;
import com.peldelix.sdk.UI.content.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/**
 * What the game may take over: logging the user in, and opening profiles.
 */
@RunWith(RobolectricTestRunner.class)
public class HostHooksTest {
    /**
     * Set by each test before shows(Class) reads it.
     */
    private Activity activity;

    @Test
    public void aPageThatNeedsAUserAsksTheGameToLogIn() {
        activity = TestSupport.startGame();
        Peldelix peldelix = Peldelix.getInstance();
        // A one-element array, because the lambda can only capture an effectively final variable.
        int[] requests = {0};
        peldelix.setOnLoginRequestListener(() -> requests[0]++);

        peldelix.openSocialBarView(Peldelix.VIEW_NOTIFICATIONS);
        TestSupport.waitFor(() -> requests[0] == 1);
        // No page of any kind is shown, since every page is a ContentView.
        assertFalse(shows(ContentView.class));

        // The game logs the user in, and the page opens.
        TestSupport.logIn("facebook", "me24");
        TestSupport.waitFor(() -> shows(Notifications.class));
    }

    @Test
    public void theGameDecidesWhetherAProfileOpens() {
        ApiServer.Player poster = TestSupport.server().newPlayer("poster25", "poster25@example.com", "secret");
        poster.post(TestSupport.GAME_KEY.substring(20), "Level 9 done");
        activity = TestSupport.startGame();
        Peldelix peldelix = Peldelix.getInstance();
        List<String> asked = new ArrayList<>();
        boolean[] open = {false};
        // ArrayList.add returns true, so the listener's answer equals open[0]. The add runs first,
        // so each click is recorded even when the open is refused.
        peldelix.setOnOpenProfileListener(userId -> asked.add(userId) && open[0]);

        peldelix.openSocialBarView(Peldelix.VIEW_ACTIVITIES);
        ArrayList<View> avatars = new ArrayList<>();
        TestSupport.waitFor(() -> {
            // findViewsWithText appends to the list, so matches pile up across polls; only whether
            // the list is empty matters.
            activity.getWindow().getDecorView().findViewsWithText(avatars, "User Avatar", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !avatars.isEmpty();
        });
        avatars.get(0).performClick();
        // Exactly one request, carrying the poster's guid.
        assertEquals(asList(poster.guid), asked);
        assertFalse(shows(UserProfile.class));

        open[0] = true;
        avatars.get(0).performClick();
        TestSupport.waitFor(() -> shows(UserProfile.class));
    }

    /**
     * Whether the social bar shows a page of this type.
     */
    private boolean shows(Class<?> type) {
        return shows(activity.getWindow().getDecorView(), type);
    }

    private static boolean shows(View view, Class<?> type) {
        // A view matches only when it is a ContentView and also an instance of type, so
        // shows(ContentView.class) matches any page.
        boolean found = view instanceof ContentView && type.isInstance(view);
        // The loop stops at the first match, and only ViewGroups are searched further.
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = shows(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }
}
