/*
 * Checks that OmniataModule forwards its calls to Omniata in order. It passes the activity to
 * initialize and encodes each map argument as a JSON object string.
 */
package se.galvolin.ruzzleadventure.module;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.omniata.android.sdk.Omniata;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.galvolin.ruzzleadventure.AndroidBridge;
import se.galvolin.ruzzleadventure.DataSource;

@RunWith(RobolectricTestRunner.class)
public class OmniataModuleTest {

    @Test
    public void engineTracksThroughOmniata() {
        Omniata.sent.clear();
        AndroidBridge bridge = new AndroidBridge(Robolectric.buildActivity(Activity.class).get(), new DataSource());
        OmniataModule omniata = (OmniataModule) bridge.getModule("Omniata");

        omniata.initializeTracker("partner", "key", true);
        // {device=phone} is recorded as {"device":"phone"}. Below, the int 3 stays a JSON number
        // and the empty map becomes {}.
        omniata.trackLoad(Collections.singletonMap("device", "phone"));
        omniata.track("level_up", Collections.singletonMap("level", 3));
        omniata.trackRevenue(0.99, "EUR", Collections.emptyMap());

        assertEquals(asList("initialize Activity partner key true", "trackLoad {\"device\":\"phone\"}",
                "track level_up {\"level\":3}", "trackRevenue 0.99 EUR {}"), Omniata.sent);
    }
}
