/*
 * Checks that AndroidBridge routes engine calls to its modules by name and forwards activity
 * lifecycle events. It also checks that getModule returns null for a name it does not hold. Calls
 * go in through Jni.call by method name. Their effects are read from the lists that Adjust and
 * NanigansEventManager fill, and from the activity that triggerHome starts.
 */
package se.galvolin.ruzzleadventure;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.nanigans.android.sdk.NanigansEventManager;

import engine.Jni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.galvolin.ruzzleadventure.module.http.HttpModule;

@RunWith(RobolectricTestRunner.class)
public class AndroidBridgeTest {

    @Test
    public void engineDrivesTheModules() throws Throwable {
        Adjust.sent.clear();
        NanigansEventManager.getInstance().sent.clear();
        Activity second = Robolectric.buildActivity(Activity.class).get();
        AndroidBridge bridge = new AndroidBridge(Robolectric.buildActivity(Activity.class).get(), new DataSource());

        // Later calls act on this second activity: onResume reports its class name to Adjust, and
        // the home intent is started from it.
        Jni.call(bridge, "setCurrentActivity", second);
        Jni.call(bridge, "onResume");
        Jni.call(bridge, "notifyModule", "Nanigans", "trackUserLogin", "u1");
        Jni.call(bridge, "notifyModule", "Adjust", "onPause");
        // onDestroy reaches Nanigans but not Adjust, whose list holds only the resume and the
        // pause.
        Jni.call(bridge, "onDestroy");
        Jni.call(bridge, "triggerHome");

        assertTrue(bridge.getModule("Http") instanceof HttpModule);
        assertEquals(asList("onResume Activity", "onPause"), Adjust.sent);
        assertEquals(asList("trackUserLogin u1", "onDestroy"), NanigansEventManager.getInstance().sent);
        assertTrue(shadowOf(second).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void absentModuleIsSkipped() {
        AndroidBridge bridge = new AndroidBridge(Robolectric.buildActivity(Activity.class).get(), new DataSource());
        // An unknown name gives null rather than an exception, while a held module such as
        // "Adjust" is returned.
        assertNull(bridge.getModule("Amazon"));
        assertNotNull(bridge.getModule("Adjust"));
    }
}
