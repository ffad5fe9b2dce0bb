/*
 * Checks that getInstance(activity) creates the instance later returned by getInstance(), and that
 * addLayerToActivity puts the SDK layer as the last child of the activity's content view. It also
 * checks that connectivity changes reach OperationHandler only while the SDK is resumed.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.peldelix.sdk.operation.OperationHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void startsOnTheGameActivity() {
        TestSupport.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Peldelix peldelix = Peldelix.getInstance(activity);
        assertSame(peldelix, Peldelix.getInstance());
        peldelix.addLayerToActivity(activity);
        // Runs pending main-looper tasks, so the view tree is checked after them.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The last child of the content view is the one drawn on top.
        assertTrue(Peldelix.getController().isOurLayerView(content.getChildAt(content.getChildCount() - 1)));

        // Connectivity broadcasts reach the SDK between onResume and onPause only
        peldelix.onResume();
        TestSupport.connectivity(false);
        assertFalse(OperationHandler.connectivity);
        peldelix.onPause();
        TestSupport.connectivity(true);
        // The broadcast came after onPause and was not received, so the flag keeps the false value
        // from the earlier broadcast.
        assertFalse(OperationHandler.connectivity);
    }
}
