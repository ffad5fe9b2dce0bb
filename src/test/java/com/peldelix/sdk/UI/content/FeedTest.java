/*
 * Drives the social bar's feed, comment, screenshot-post and name-measuring views in a Robolectric
 * game activity, acting as the player through the static helpers in Pages and checking both what
 * the views show and what the local ApiServer logged. Except for the name-measuring test, each
 * test starts from Pages.start(), signs in with TestSupport.logIn, seeds posts, comments or likes
 * through ApiServer players, opens a page through Peldelix and polls with TestSupport.waitFor,
 * because list loads finish asynchronously. The private helpers read the server's request log to
 * count post creations and comment reads, build the group, tags and title map that pages are
 * opened with, and pick out the visible or full-screen views.
 */
package com.peldelix.sdk.UI.content;

import static com.peldelix.sdk.UI.content.Pages.GAME;
import static com.peldelix.sdk.UI.content.Pages.all;
import static com.peldelix.sdk.UI.content.Pages.byDesc;
import static com.peldelix.sdk.UI.content.Pages.drag;
import static com.peldelix.sdk.UI.content.Pages.page;
import static com.peldelix.sdk.UI.content.Pages.row;
import static com.peldelix.sdk.UI.content.Pages.scroll;
import static com.peldelix.sdk.UI.content.Pages.texts;
import static com.peldelix.sdk.UI.content.Pages.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.UI.components.AssetButton;
import com.peldelix.sdk.UI.components.MultiTextView;
import com.peldelix.sdk.UI.components.UserRow;
import com.peldelix.sdk.strings.Localisation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import apiserver.ApiServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The feed, its comments and the screenshot post, as a player uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /** S10: a group feed with its title, older and newer pages, a status posted, like, likers, unlike. */
    @Test
    public void feed() {
        Pages.start();
        Peldelix peldelix = Peldelix.getInstance();
        TestSupport.logIn("facebook", "caver");
        // A one-element array lets the anonymous observer increment the count, and waitFor blocks
        // until all 16 posts are acknowledged, so the feed opens with every run already on the
        // server.
        final int[] sent = {0};
        for (int i = 1; i <= 16; i++) {
            peldelix.postActivity("Run " + i, null, "cave", new Peldelix.OperationObserver() {
                public void onSuccess(String output) { sent[0]++; }
                public void onFailure() { }
            });
        }
        TestSupport.waitFor(() -> sent[0] == 16);
        // Posted by another player to the game but outside the "cave" group, so it would change
        // the counts asserted below (15, 16, 17, 18) if the group feed showed it.
        TestSupport.server().newPlayer("bob", "bob@example.com", "secret").post(GAME, "Not in the cave");

        peldelix.openSocialBarView(Peldelix.VIEW_ACTIVITIES, properties("cave", "Cave runs"));
        Activities feed = page(Activities.class);
        assertEquals("Cave runs", feed.getTitle());
        // The first page holds 15 of the 16 runs, newest first, so Run 16 is at index 0 and Run 1
        // is left for the older page.
        TestSupport.waitFor(() -> texts(feed).size() == 15);
        assertEquals("Run 16", texts(feed).get(0));

        // Pulled up at the end: the older page.
        ListView list = all(feed, ListView.class).get(0);
        // After scrolling to the end, the drag starts at y=400 and moves up 300 px, which
        // Pages.drag sends as 15 moves of 20 px; the one missing run arrives as the 16th item, at
        // index 15.
        scroll(list, 1);
        drag(list, 400, -300);
        TestSupport.waitFor(() -> texts(feed).size() == 16);
        assertEquals("Run 1", texts(feed).get(15));

        // Pulled down at the start: the newer page.
        peldelix.postActivity("Run 17", null, "cave", null);
        scroll(list, -1);
        drag(list, 10, 300);
        TestSupport.waitFor(() -> texts(feed).size() == 17);
        assertEquals("Run 17", texts(feed).get(0));

        // A status from the post bar comes in at the top, in the group.
        scroll(list, -1);
        type(feed, "Input Field", "Out of the cave");
        byDesc(feed, "Post Button").performClick();
        TestSupport.waitFor(() -> texts(feed).size() == 18);
        assertEquals("Out of the cave", texts(feed).get(0));

        // Liked: the likers page lists this player; unliked: the count goes.
        byDesc(row(feed, "Out of the cave"), "Activity Like").performClick();
        // The count is asserted straight after the click, with no waitFor.
        assertEquals("1", ((TextView) byDesc(row(feed, "Out of the cave"), "Like Count")).getText().toString());
        byDesc(row(feed, "Out of the cave"), "Likes").performClick();
        UserList likers = page(UserList.class);
        TestSupport.waitFor(() -> all(likers, UserRow.class).size() == 1);
        // The likers page title carries the count, and the single liker shown is the signed-in
        // player, named "facebook caver".
        assertEquals("1 like", likers.getTitle());
        assertEquals("facebook caver", ((TextView) byDesc(likers, "User Name")).getText().toString());
        peldelix.handleBackButtonPressed();
        // page() waits for the feed's slide to end before the unlike click on the same row.
        page(Activities.class);
        byDesc(row(feed, "Out of the cave"), "Activity Like").performClick();
        // Unliking hides the Likes row rather than showing a zero.
        assertEquals(View.GONE, byDesc(row(feed, "Out of the cave"), "Likes").getVisibility());

        // Pulled while the list reloads: the pull lets go, so the next one loads.
        feed.refresh();
        drag(list, 10, 300);
        TestSupport.waitFor(() -> texts(feed).size() == 15);
        peldelix.postActivity("Run 18", null, "cave", null);
        scroll(list, -1);
        drag(list, 10, 300);
        TestSupport.waitFor(() -> texts(feed).contains("Run 18"));
    }

    /** S11: a row opens its comments, the older ones come with the button, a comment is posted. */
    @Test
    public void comments() {
        Pages.start();
        TestSupport.logIn("facebook", "commenter");
        ApiServer.Player dan = TestSupport.server().newPlayer("dan", "dan@example.com", "secret");
        // The returned post id is what comment() targets and what commentReads matches in the
        // request log.
        String post = dan.post(GAME, "Boss beaten");
        for (int i = 1; i <= 11; i++) {
            dan.comment(post, "Comment " + i);
        }

        Peldelix.getInstance().openSocialBarView(Peldelix.VIEW_ACTIVITIES);
        Activities feed = page(Activities.class);
        TestSupport.waitFor(() -> texts(feed).contains("Boss beaten"));
        row(feed, "Boss beaten").performClick();
        Activity comments = page(Activity.class);
        assertEquals(Localisation.getStrings().CommentsTitle, comments.getTitle());
        // The 11 items are the post itself at index 0 and the 10 newest of the 11 comments, oldest
        // first, so Comment 2 sits at index 1 and Comment 1 waits for the button.
        TestSupport.waitFor(() -> texts(comments).size() == 11);
        assertEquals("Boss beaten", texts(comments).get(0));
        assertEquals("Comment 2", texts(comments).get(1));

        // shown() clicks the first visible AssetButton in tree order, and hidden ones are skipped.
        shown(all(comments, AssetButton.class)).performClick();
        TestSupport.waitFor(() -> texts(comments).size() == 12);
        assertEquals("Comment 1", texts(comments).get(1));

        type(comments, "Input Field", "Well played");
        byDesc(comments, "Post Button").performClick();
        TestSupport.waitFor(() -> texts(comments).size() == 13);
        // The new comment is appended at the end of the list, at index 12.
        assertEquals("Well played", texts(comments).get(12));

        // Left and opened again: the button loads the open page's comments, and only those.
        Peldelix.getInstance().handleBackButtonPressed();
        row(page(Activities.class), "Boss beaten").performClick();
        Activity again = page(Activity.class);
        TestSupport.waitFor(() -> texts(again).size() == 11);
        // This is the number of reads logged so far for this post. One button press must add
        // exactly one, so the button asks only for the open page's comments.
        int reads = commentReads(post);
        shown(all(again, AssetButton.class)).performClick();
        // The 13 items are the post plus all 12 comments, since "Well played" is now one of them.
        TestSupport.waitFor(() -> texts(again).size() == 13);
        assertEquals(reads + 1, commentReads(post));
    }

    /** A row's name shrinks to one line on a narrow row and grows back on a wide one; a row with no room still ends. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nameFitsTheRowsWidth() {
        // NATIVE graphics mode on this test lets the text be measured with real font metrics.
        MultiTextView name = new MultiTextView(RuntimeEnvironment.getApplication());
        name.setMaxLines(1);
        name.addText("A rather long player name", Typeface.DEFAULT, 18, Color.WHITE);
        // wide lets the view take up to 1000 px, and any leaves the height free, so the measured
        // height follows the laid-out text.
        int wide = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        name.measure(wide, any);
        int width = name.getMeasuredWidth(), height = name.getMeasuredHeight();
        name.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY), any);
        // At exactly 60 px the one-line name must come out shorter than at the wide width.
        assertTrue(name.getMeasuredHeight() < height);
        name.measure(wide, any);
        // Measuring wide again must restore both sizes exactly, so the shrink from the narrow
        // measure is not kept.
        assertEquals(width, name.getMeasuredWidth());
        assertEquals(height, name.getMeasuredHeight());

        name.setPadding(5, 0, 5, 0);
        // With 5 px of padding on each side of an exact 0 width, the room for text is -10 px; the
        // measure has to return and report 0.
        name.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), any);
        assertEquals(0, name.getMeasuredWidth());
    }

    /** S9: the game's screenshot goes through the post view, with a caption, into the tagged feed. */
    @Test
    public void screenshot() {
        android.app.Activity activity = Pages.start();
        Peldelix peldelix = Peldelix.getInstance();
        TestSupport.logIn("facebook", "shooter");
        Bitmap[] taken = {null};
        // taken[0] is read on the next line with no wait, so the callback has already run, and the
        // bitmap is as wide as the window's decor view.
        peldelix.takeScreenshot(bitmap -> taken[0] = bitmap);
        assertEquals(activity.getWindow().getDecorView().getWidth(), taken[0].getWidth());

        // This red 1200×1900 bitmap replaces the taken shot as the image the post view shows and
        // sends.
        Bitmap screenshot = Bitmap.createBitmap(1200, 1900, Bitmap.Config.ARGB_8888);
        screenshot.eraseColor(Color.RED);
        peldelix.setScreenshotImage(screenshot);
        // Group and tag "boss" place the post in the feed titled "Boss fights" that opens after
        // posting.
        peldelix.postScreenshot(properties("boss", "Boss fights"));
        PostView postView = page(PostView.class);
        Bitmap shown = ((BitmapDrawable) ((ImageView) byDesc(postView, "Screenshot")).getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(20, 15));
        type(postView, "Post Text Field", "Got him");
        byDesc(postView, "Post").performClick();

        Activities feed = page(Activities.class);
        assertEquals("Boss fights", feed.getTitle());
        TestSupport.waitFor(() -> texts(feed).contains("Got him"));
        // items() and texts() list the same activities in the same order, so the caption's index
        // picks its activity. Its first image URL must lie under the server's images path, formed
        // by swapping api/v1/ for images/ in the base URL.
        String image = (String) Pages.items(feed).get(texts(feed).indexOf("Got him")).getActivityBasic().getImageList().get(0);
        assertTrue(image.startsWith(TestSupport.server().baseUrl().replace("api/v1/", "images/")));

        // Tapped, the picture opens full-screen, loaded at the screen's size.
        for (ImageView view : all(row(feed, "Got him"), ImageView.class)) if (view.hasOnClickListeners()) view.performClick();
        // Every clickable image in the row is clicked to open the picture, and fullScreen returns
        // null until a CENTER_INSIDE image is in the window.
        TestSupport.waitFor(() -> fullScreen(activity) != null);
        // The bitmap is 600 wide rather than the 1200 it was posted at, because the picture is
        // loaded at the screen's size.
        assertEquals(600, fullScreen(activity).getWidth());
    }

    /**
     * Searches the whole window, not just the feed page, for the first ImageView scaled
     * CENTER_INSIDE and returns its bitmap. It returns null when there is none, which waitFor
     * treats as not yet.
     */
    private static Bitmap fullScreen(android.app.Activity activity) {
        for (ImageView view : all(activity.getWindow().getDecorView(), ImageView.class)) {
            if (view.getScaleType() == ImageView.ScaleType.CENTER_INSIDE) return ((BitmapDrawable) view.getDrawable()).getBitmap();
        }
        return null;
    }

    /** Blanks in the post bar are not sent, by button or keyboard: the next post is the only one the server gets. */
    @Test
    public void blankPostIsNotSent() {
        Pages.start();
        TestSupport.logIn("facebook", "quiet");
        Peldelix.getInstance().openSocialBarView(Peldelix.VIEW_ACTIVITIES, properties("quiet", "Quiet"));
        Activities feed = page(Activities.class);
        // This counts create requests before typing, and the final assert allows exactly one more.
        int posts = posts();
        type(feed, "Input Field", "   ");
        // With spaces only, the button is disabled, and the keyboard's send action on the next
        // line must not post either.
        assertFalse(byDesc(feed, "Post Button").isEnabled());
        ((TextView) byDesc(feed, "Input Field")).onEditorAction(EditorInfo.IME_ACTION_SEND);
        type(feed, "Input Field", "Said something");
        byDesc(feed, "Post Button").performClick();
        TestSupport.waitFor(() -> texts(feed).contains("Said something"));
        assertEquals(posts + 1, posts());
    }

    /**
     * Counts entries in the server's request log that begin with "create discussions/", the form a
     * new post takes.
     */
    private static int posts() {
        int posts = 0;
        for (String request : TestSupport.server().requests()) if (request.startsWith("create discussions/")) posts++;
        return posts;
    }

    /**
     * The space after the id keeps reads of another activity whose id starts with the same
     * characters from counting; for example, id 12 must not match a request for 123.
     */
    private static int commentReads(String activity) {
        int reads = 0;
        for (String request : TestSupport.server().requests()) if (request.startsWith("read discussions/" + activity + " ")) reads++;
        return reads;
    }

    /**
     * Group and tags both take the group name, and the title becomes the page title asserted in
     * the feed and screenshot tests.
     */
    private static Map<String, String> properties(String group, String title) {
        Map<String, String> properties = new HashMap<>();
        properties.put(Peldelix.PROPERTY_GROUP, group);
        properties.put(Peldelix.PROPERTY_TAGS, group);
        properties.put(Peldelix.PROPERTY_TITLE, title);
        return properties;
    }

    /**
     * Returns the first VISIBLE view in list order, and throws AssertionError when the list is
     * empty or every view is hidden or gone.
     */
    private static View shown(List<? extends View> views) {
        for (View view : views) if (view.getVisibility() == View.VISIBLE) return view;
        throw new AssertionError("None shown");
    }
}
