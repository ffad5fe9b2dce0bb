/*
 * Tests PeldelixModule, which connects the Peldelix SDK to the native game. ShadowPeldelixModule
 * records each native callback as a string in calls, which the tests wait on or compare.
 * startBridge clears those records and resumes the bridge before any step. The tests cover game
 * authentication and user verification, which layer events reach native, and how Facebook request
 * dialog outcomes and login requests are reported.
 */
package se.galvolin.ruzzleadventure.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.plugins.InvitePlugin;
import com.peldelix.sdk.plugins.PluginManager;
import com.peldelix.sdk.plugins.utils.InvitePluginUtils;
import com.peldelix.sdk.plugins.utils.PluginUtils;

import engine.Jni;
import engine.ShadowPeldelixModule;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.galvolin.ruzzleadventure.AndroidBridge;
import se.galvolin.ruzzleadventure.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPeldelixModule.class)
public class PeldelixModuleTest {

    /**
     * setup() takes the activity through its create and resume lifecycle. Clearing calls keeps
     * callbacks from an earlier test out of this one, and onResume runs before any module call.
     */
    private AndroidBridge startBridge() throws Throwable {
        TestSupport.server();
        ShadowPeldelixModule.calls.clear();
        AndroidBridge bridge = new AndroidBridge(Robolectric.buildActivity(Activity.class).setup().get(), new DataSource());
        Jni.call(bridge, "onResume");
        return bridge;
    }

    /**
     * Waits until the named native callback has been recorded.
     */
    private static void waitForNative(String call) {
        TestSupport.waitFor(() -> ShadowPeldelixModule.calls.contains(call));
    }

    @Test
    public void nativeGameAuthenticatesAndVerifiesTheUser() throws Throwable {
        AndroidBridge bridge = startBridge();
        PeldelixModule peldelix = (PeldelixModule) bridge.getModule("Peldelix");

        // The engine authenticates with the full game key, against the ApiServer that startBridge
        // prepared.
        Jni.call(bridge, "notifyModule", "Peldelix", "authenticateGame", TestSupport.GAME_KEY);
        waitForNative("nativeOnGameAuthenticatedHandler 1");
        // The identity is passed as a mutable HashMap holding user_id, with "facebook" as the
        // provider.
        peldelix.verifyUserIdentity(new HashMap<String, String>(Collections.singletonMap("user_id", "fb-1")), "facebook");
        waitForNative("nativeOnVerifyUserSuccess");
        // isUserAuthenticated returns an int, 1 or 0, not a boolean.
        assertEquals(1, peldelix.isUserAuthenticated());

        Jni.call(bridge, "notifyModule", "Peldelix", "clearUserIdentity", "facebook");
        // Clearing the identity does not take effect within the call, so the test waits for 0.
        TestSupport.waitFor(() -> peldelix.isUserAuthenticated() == 0);
    }

    @Test
    public void onlyAClosedLayerReachesNative() throws Throwable {
        AndroidBridge bridge = startBridge();
        // With a login handler set, any login prompt would be recorded as
        // nativeLoginRequestHandler.
        Jni.call(bridge, "notifyModule", "Peldelix", "setOnLoginRequestHandler");

        // An avatar tap: the module opens the profile, which needs no login
        assertFalse(Peldelix.getInstance().onOpenProfileIntent("user-guid-1"));
        // The profile layer is showing once the controller's hit test at (0, 0) succeeds.
        TestSupport.waitFor(() -> Peldelix.getController().hitTest(0, 0));
        // Opening a layer, even with the login handler set, reports nothing to native.
        assertEquals(Collections.emptyList(), ShadowPeldelixModule.calls);

        Jni.call(bridge, "notifyModule", "Peldelix", "closeSocialBarView");
        // Only closing the layer produces nativeOnLayerClose.
        waitForNative("nativeOnLayerClose");
    }

    @Test
    public void facebookRequestDialogReportsToNative() throws Throwable {
        AndroidBridge bridge = startBridge();
        PeldelixModule peldelix = (PeldelixModule) bridge.getModule("Peldelix");
        Bundle sent = new Bundle();
        sent.putString("request", "77");
        sent.putString("to[0]", "a");
        sent.putString("to[1]", "b");

        // With a Facebook session open, showFBRequestDialog opens a WebDialog instead of asking
        // for a login.
        Session.loggedIn = true;
        peldelix.showFBRequestDialog("Help me", "Lives", null);
        TestSupport.waitFor(() -> WebDialog.current != null);
        // Success reports 1 with the request id and recipients joined as request=77&to[]=a&to[]=b,
        // the indexed to[0] and to[1] keys both becoming to[]. A cancel and any other error both
        // report 0 and null.
        WebDialog.current.complete(sent, null);
        peldelix.showFBRequestDialog("Help me", "Lives", null);
        TestSupport.waitFor(() -> WebDialog.current != null);
        WebDialog.current.complete(null, new FacebookOperationCanceledException("cancelled"));
        peldelix.showFBRequestDialog("Help me", "Lives", null);
        TestSupport.waitFor(() -> WebDialog.current != null);
        WebDialog.current.complete(null, new FacebookException("network"));
        assertEquals("[nativeOnFBRequestDialogResult 1 request=77&to[]=a&to[]=b, nativeOnFBRequestDialogResult 0 null, nativeOnFBRequestDialogResult 0 null]",
                ShadowPeldelixModule.calls.toString());

        // An invite through the plugin asks with the caller's text
        InvitePlugin facebook = PluginManager.getInstance().findPluginForProvider("facebook", InvitePlugin.class);
        // The observer is built for this plugin with the Developer source, as a game's own call
        // would be.
        facebook.inviteFriends(null, "", "Come and play", null, InvitePluginUtils.createInviteFriendsObserverForProvider(facebook, PluginUtils.Source.Developer));
        TestSupport.waitFor(() -> WebDialog.current != null);
        // The dialog shows the text argument; the empty subject does not replace it.
        assertEquals("Come and play", WebDialog.current.message);
        // Completing the dialog clears WebDialog.current, which the final assertNull relies on.
        WebDialog.current.complete(null, new FacebookOperationCanceledException("cancelled"));

        // Without a Facebook session the host is asked to log in and no dialog opens
        Session.loggedIn = false;
        ShadowPeldelixModule.calls.clear();
        Jni.call(bridge, "notifyModule", "Peldelix", "setOnLoginRequestHandler");
        // Without a session only the login handler is called: no dialog opens and no result
        // callback reaches native.
        peldelix.showFBRequestDialog("Help me", "Lives", null);
        assertEquals("[nativeLoginRequestHandler]", ShadowPeldelixModule.calls.toString());
        assertNull(WebDialog.current);
    }
}
