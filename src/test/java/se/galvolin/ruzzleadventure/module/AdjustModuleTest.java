/*
 * Checks that AdjustModule passes events and revenue to Adjust. One call arrives from the engine
 * through notifyModule by name, the other is made directly on the module. Both land in Adjust.sent
 * in call order.
 */
package se.galvolin.ruzzleadventure.module;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.adjust.sdk.Adjust;

import engine.Jni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.galvolin.ruzzleadventure.AndroidBridge;
import se.galvolin.ruzzleadventure.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AdjustModuleTest {

    @Test
    public void engineTracksThroughAdjust() throws Throwable {
        Adjust.sent.clear();
        AndroidBridge bridge = new AndroidBridge(Robolectric.buildActivity(Activity.class).get(), new DataSource());

        Jni.call(bridge, "notifyModule", "Adjust", "trackEvent", "abc");
        ((AdjustModule) bridge.getModule("Adjust")).trackRevenue(150);

        assertEquals(asList("trackEvent abc", "trackRevenue 150.0"), Adjust.sent);
    }
}
