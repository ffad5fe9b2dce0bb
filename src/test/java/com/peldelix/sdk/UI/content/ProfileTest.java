/*
 * Tests the profile page as another player sees it and as its owner sees it, entering through a
 * feed row's avatar and through Peldelix's profile view. Two server players who follow each other
 * are seeded, then the signed-in player follows and unfollows one of them while users() checks the
 * Followers and Following lists in exact name order. tap() clicks the parent of the text view that
 * shows a row's label, and names() reads each user row's name.
 */
package com.peldelix.sdk.UI.content;

import static com.peldelix.sdk.UI.content.Pages.GAME;
import static com.peldelix.sdk.UI.content.Pages.all;
import static com.peldelix.sdk.UI.content.Pages.byDesc;
import static com.peldelix.sdk.UI.content.Pages.byText;
import static com.peldelix.sdk.UI.content.Pages.page;
import static com.peldelix.sdk.UI.content.Pages.row;
import static com.peldelix.sdk.UI.content.Pages.texts;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.UI.components.UserRow;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.strings.Strings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/**
 * A player's profile page, reached from the feed and from the game.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** S12: an avatar tap opens the profile: follow, its lists, unfollow, a message; the own profile leads to the settings. */
    @Test
    public void profile() {
        Pages.start();
        Peldelix peldelix = Peldelix.getInstance();
        Strings strings = Localisation.getStrings();
        TestSupport.logIn("facebook", "fan");
        ApiServer.Player gus = TestSupport.server().newPlayer("gus", "gus@example.com", "secret");
        ApiServer.Player hal = TestSupport.server().newPlayer("hal", "hal@example.com", "secret");
        // Because the follows go both ways, gus's Followers and Following lists each start with
        // hal alone.
        hal.follow(gus.guid);
        gus.follow(hal.guid);
        gus.post(GAME, "Level 9 done");

        peldelix.openSocialBarView(Peldelix.VIEW_ACTIVITIES);
        Activities feed = page(Activities.class);
        TestSupport.waitFor(() -> texts(feed).contains("Level 9 done"));
        byDesc(row(feed, "Level 9 done"), "User Avatar").performClick();
        UserProfile profile = page(UserProfile.class);
        assertEquals("gus", profile.getTitle());
        TextView follow = (TextView) byDesc(profile, "Follow");
        // The follow state loads after the page opens, so the test waits for the Follow label
        // before the click that must turn it into Unfollow.
        TestSupport.waitFor(() -> strings.ProfileFollowButton.equals(follow.getText().toString()));
        follow.performClick();
        TestSupport.waitFor(() -> strings.ProfileUnfollowButton.equals(follow.getText().toString()));

        // After the follow, Followers lists hal first and then the signed-in player.
        users(profile, strings.Followers, "hal", "facebook fan");
        users(profile, strings.Following, "hal");

        follow.performClick();
        TestSupport.waitFor(() -> strings.ProfileFollowButton.equals(follow.getText().toString()));
        // After the unfollow, only hal is left among the followers.
        users(profile, strings.Followers, "hal");

        tap(profile, strings.ProfileSendChatMessageButton);
        assertEquals("gus", page(Chat.class).getTitle());

        peldelix.openSocialBarView(Peldelix.VIEW_PROFILE);
        UserProfile own = page(UserProfile.class);
        assertEquals("facebook fan", own.getTitle());
        // On the player's own profile the follow button is hidden.
        assertEquals(View.GONE, byDesc(own, "Follow").getVisibility());
        tap(own, strings.SettingsTitle);
        page(Settings.class);
    }

    /** The profile row opens the user list of that title showing these names; back to the profile. */
    private static void users(UserProfile profile, String row, String... names) {
        tap(profile, row);
        UserList list = page(UserList.class);
        assertEquals(row, list.getTitle());
        // The lists are compared for equality, so both the order and the count of names matter.
        TestSupport.waitFor(() -> names(list).equals(List.of(names)));
        Peldelix.getInstance().handleBackButtonPressed();
        page(UserProfile.class);
    }

    private static List<String> names(UserList list) {
        List<String> names = new ArrayList<>();
        // Each UserRow's name is read from its "User Name" view, in tree order.
        for (UserRow user : all(list, UserRow.class)) names.add(((TextView) byDesc(user, "User Name")).getText().toString());
        return names;
    }

    /**
     * Clicks the label's parent, the row that holds the click listener. byText returns null when
     * no view shows that label.
     */
    private static void tap(View page, String row) {
        ((View) byText(page, row).getParent()).performClick();
    }
}
