/*
 * Walks from the signed-in player's own profile to the settings list, opens both legal web pages
 * from it, then logs out. Views and pages are found with the class's own tree walk: views()
 * collects matches depth-first, and waitForPage takes the last ContentView found as the top page,
 * waiting until its parent has no animation. openPage clicks a row, checks that the web view
 * loaded a URL, reads the page title and goes back to Settings.
 */
package com.peldelix.sdk.UI.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.UI.ContentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * This is set by the test before any waitForPage call, which reads the window from it.
     */
    private Activity activity;

    @Test
    public void settingsShowTheLegalPagesAndLogOut() {
        // Starts the game directly rather than through Pages.start, then signs in as me18.
        activity = TestSupport.startGame();
        Peldelix peldelix = Peldelix.getInstance();
        TestSupport.logIn("facebook", "me18");

        // The own profile leads to the settings.
        peldelix.openSocialBarView(Peldelix.VIEW_PROFILE);
        UserProfile profile = waitForPage(UserProfile.class);
        TestSupport.waitFor(() -> !textViews(profile, "Settings").isEmpty());
        View row = textViews(profile, "Settings").get(0);
        // Walks up from the label to the first ancestor with a click listener, the row that
        // handles the tap.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Settings settings = waitForPage(Settings.class);
        ListView list = views(settings, ListView.class).get(0);
        // The list has two web-page rows plus the log-out row.
        assertEquals(3, list.getAdapter().getCount());

        assertEquals("Terms and conditions", openPage(list, 0));
        assertEquals("Privacy policy", openPage(list, 1));

        // The third item is the plain string shown for logging out.
        assertEquals("Log out", list.getAdapter().getItem(2));
        
        // performItemClick is given a null view, and position 2 is the log-out row.
        list.performItemClick(null, 2, 0);
        TestSupport.waitFor(() -> !peldelix.isUserAuthenticated());
        // After logging out, a profile page is again on top.
        waitForPage(UserProfile.class);
    }

    /**
     * Opens the row's web page, goes back and returns the page's title.
     */
    private String openPage(ListView list, int position) {
        list.performItemClick(null, position, 0);
        FloatingWebView page = waitForPage(FloatingWebView.class);
        WebView webView = views(page, WebView.class).get(0);
        // The shadow records the URL the web view loaded, and an empty URL would mean nothing was
        // loaded.
        assertFalse(shadowOf(webView).getLastLoadedUrl().isEmpty());
        // On its first page the web view leaves Back to the game, which closes the page.
        assertFalse(webView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The title is read only once the web view has left Back unhandled.
        String title = page.getTitle();
        Peldelix.getInstance().handleBackButtonPressed();
        waitForPage(Settings.class);
        return title;
    }

    private <T extends ContentView> T waitForPage(Class<T> type) {
        TestSupport.waitFor(() -> {
            List<ContentView> pages = views(activity.getWindow().getDecorView(), ContentView.class);
            // A page is in place once the screen's slide is over.
            return !pages.isEmpty() && type.isInstance(pages.get(pages.size() - 1)) && ((View) pages.get(pages.size() - 1).getParent()).getAnimation() == null;
        });
        // The tree is walked again here because the list built inside the wait lambda is not kept.
        List<ContentView> pages = views(activity.getWindow().getDecorView(), ContentView.class);
        return type.cast(pages.get(pages.size() - 1));
    }

    private static List<TextView> textViews(View root, String text) {
        List<TextView> found = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            // Only a full-text match counts, so a label that merely contains the text is skipped.
            if (view.getText().toString().equals(text)) {
                found.add(view);
            }
        }
        return found;
    }

    /**
     * Walks depth-first in pre-order, root before its children and children in index order, so a
     * page added later in a container comes after the pages beneath it.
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
