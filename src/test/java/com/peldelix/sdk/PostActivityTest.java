/*
 * Checks that posting activities through the SDK needs a signed-in user, and that a text post and
 * a post with a PNG image both reach the discussions feed. The test starts the game, posts once
 * with no user, logs in and posts twice. It then reads the feed by sending a GetDiscussions
 * operation through the shared OperationHandler and waiting on the main looper until its observer
 * reports success.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetDiscussions;
import com.peldelix.sdk.resources.ActivityBasic;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    @Test
    public void textAndImagePostsReachTheFeed() {
        TestSupport.startGame();
        // Without a user nothing is sent
        assertFalse(post("Hello", null).success);

        TestSupport.logIn("facebook", "1001");
        assertTrue(post("Hello", null).success);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40x30 bitmap compressed to PNG at quality 100 gives real image bytes for the
        // second post.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        assertTrue(post("My castle", png.toByteArray()).success);

        final GetDiscussions feed = new GetDiscussions(null, false, 10, null);
        // A one-element array lets the anonymous observer set a flag that the waitFor lambda can
        // read.
        final boolean[] read = new boolean[1];
        feed.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                read[0] = true;
            }

            @Override
            protected void onFailure(OperationBase operation) {
            }
        });
        OperationHandler.getInstance().sendOperation(feed);
        TestSupport.waitFor(() -> read[0]);
        // Both posts made after logging in succeeded, so the feed holds two, and index 0 being the
        // later image post shows the newest comes first.
        assertEquals(2, feed.activities.size());
        ActivityBasic image = feed.activities.get(0).getActivityBasic();
        assertEquals("My castle", image.getText());
        assertTrue(image.hasImageList());
        assertEquals("Hello", feed.activities.get(1).getActivityBasic().getText());
    }

    private static TestSupport.Result post(String text, byte[] image) {
        TestSupport.Result result = new TestSupport.Result();
        Peldelix.getInstance().postActivity(text, image, "levels", result);
        return result.await();
    }
}
