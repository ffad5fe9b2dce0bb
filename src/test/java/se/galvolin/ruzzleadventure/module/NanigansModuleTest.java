/*
 * Checks that NanigansModule forwards each tracking call to NanigansEventManager, in call order.
 * The expected list shows how arguments are converted: ints become doubles, the event type "user"
 * becomes USER, and the attribute map becomes a bracketed list of key=value pairs.
 */
package se.galvolin.ruzzleadventure.module;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.nanigans.android.sdk.NanigansEventManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.galvolin.ruzzleadventure.AndroidBridge;
import se.galvolin.ruzzleadventure.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NanigansModuleTest {

    @Test
    public void engineTracksThroughNanigans() {
        NanigansEventManager.getInstance().sent.clear();
        AndroidBridge bridge = new AndroidBridge(Robolectric.buildActivity(Activity.class).get(), new DataSource());
        NanigansModule nanigans = (NanigansModule) bridge.getModule("Nanigans");

        nanigans.onApplicationCreate("token", 7);
        nanigans.setDebug(true);
        nanigans.trackAppLaunch("u1");
        // The arguments 2 and 99 arrive as 2.0 and 99.0, recorded as trackPurchase with the
        // product name between them.
        nanigans.trackSingleProductPurchase("gems", 2, 99);
        nanigans.trackUserRegistration("u1");
        nanigans.trackNanigansEvent("user", "tutorial", Collections.<String, Object>singletonMap("step", 3));

        assertEquals(asList("onApplicationCreate token 7", "setDebug true", "trackAppLaunch u1", "trackPurchase 2.0 gems 99.0",
                "trackUserRegistration u1", "trackNanigansEvent USER tutorial [step=3]"), NanigansEventManager.getInstance().sent);
    }
}
