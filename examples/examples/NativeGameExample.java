/*
 * Drives a native game's Android bridge through one run, calling bridge methods by name as the
 * engine would, and prints what each module received. The engine values go into
 * ShadowDataSource.values before the DataSource reads them. AndroidBridge is built once, and
 * modules are then fetched by short name through getModule. PeldelixModule reports its native
 * callbacks into the shared ShadowPeldelixModule.calls list. Each nativeCalls waits for the
 * callback its step should cause and then empties that list, so it must come right after the step
 * it checks.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.nanigans.android.sdk.NanigansEventManager;
import com.omniata.android.sdk.Omniata;
import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.UI.ContentView;
import com.sun.net.httpserver.HttpServer;

import engine.Jni;
import engine.ShadowDataSource;
import engine.ShadowPeldelixModule;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.galvolin.ruzzleadventure.AndroidBridge;
import se.galvolin.ruzzleadventure.DataSource;
import se.galvolin.ruzzleadventure.module.OmniataModule;
import se.galvolin.ruzzleadventure.module.PeldelixModule;
import se.galvolin.ruzzleadventure.module.http.HttpResult;

/**
 * A native game's start: its engine creates the bridge and calls it as JNI would. Prints what each
 * module and stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDataSource.class, ShadowPeldelixModule.class})
public class NativeGameExample {

    @Test
    public void run() throws Throwable {
        // The SDK's API server, set before PeldelixModule starts the SDK
        TestSupport.server();

        // The engine's values and the game's activity
        ShadowDataSource.values.put("CURRENT_LEVEL", 3.0);
        // The values are stored as doubles; the DataSource reads them back through getInt.
        ShadowDataSource.values.put("COLLECTED_STARS", 7.0);
        ShadowDataSource.values.put("MAX_TOTAL_STARS", 30.0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DataSource dataSource = new DataSource();

        AndroidBridge bridge = new AndroidBridge(activity, dataSource);
        for (String name : AndroidBridge.availableModules) {
            // Turns a class name into the key getModule takes: for a name such as
            // "se.galvolin.ruzzleadventure.module.OmniataModule", the part after the last dot is
            // "OmniataModule", and removing the trailing "Module" leaves "Omniata".
            String shortName = name.substring(name.lastIndexOf('.') + 1).replaceAll("Module$", "");
            // getModule gives null for a module that was not loaded, which prints as skipped
            // instead of failing.
            System.out.println("module " + shortName + ": " + (bridge.getModule(shortName) != null ? "loaded" : "absent, skipped"));
        }
        System.out.println("data source: " + dataSource);

        // A second activity is handed to the bridge as the current one; the broadcast and the
        // started-activity check below go through it.
        Activity resumed = Robolectric.buildActivity(Activity.class).setup().get();
        Jni.call(bridge, "setCurrentActivity", resumed);
        Jni.call(bridge, "onResume");
        Jni.call(bridge, "notifyModule", "Adjust", "trackEvent", "level_complete");
        Jni.call(bridge, "notifyModule", "Nanigans", "trackUserLogin", "player1");
        Jni.call(bridge, "notifyModule", "Adjust", "onPause");
        // Unlike the string-addressed notifyModule calls, Omniata is cast to its module type and
        // called directly.
        OmniataModule omniata = (OmniataModule) bridge.getModule("Omniata");
        omniata.initializeTracker("partner", "key", false);
        // Reads CURRENT_LEVEL, which was seeded as 3.0, so the event carries level 3.
        omniata.track("level_up", Collections.singletonMap("level", dataSource.getInt(DataSource.Key.CURRENT_LEVEL)));

        // The listener is registered only for CURRENT_LEVEL, so only changes to that key reach it.
        dataSource.registerListener(new DataSource.ValueListener() {
            @Override
            public void valueChanged(DataSource source, DataSource.Key key) {
                System.out.println("value changed: " + key + " = " + source.getInt(key));
            }
        }, DataSource.Key.CURRENT_LEVEL);
        // The map must hold the new value before the change is announced, or the listener would
        // read 3 instead of 4.
        ShadowDataSource.values.put("CURRENT_LEVEL", 4.0);
        Jni.call(dataSource, "valueChanged", "CURRENT_LEVEL");

        // The game's server
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("scores for " + exchange.getRequestURI()).getBytes("UTF-8");
            // The headers must go out, with the exact body length, before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        HttpResult result = new HttpResult();
        // The Http module fills the HttpResult passed in, and its error flag and payload are read
        // afterwards.
        Jni.call(bridge.getModule("Http"), "execute", new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/level/4"), result);
        server.stop(0);
        System.out.println("http: error=" + result.isError() + " payload=" + new String(result.getResultPayload(), "UTF-8"));

        // The store's install-referrer broadcast, delivered to the receiver the manifest declares
        resumed.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=example"));
        // Running the main looper delivers the queued broadcast, so the receiver has stored the
        // referrer before getReferrer reads it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("referrer stored by the SDK: " + com.peldelix.sdk.gms.InstallReferrerReceiver.getReferrer(resumed));

        // The social layer, driven as native code drives PeldelixModule; the engine's handlers print
        // each callback
        PeldelixModule peldelix = (PeldelixModule) bridge.getModule("Peldelix");
        // Each notifyModule names the module, then the method, then its arguments as strings.
        Jni.call(bridge, "notifyModule", "Peldelix", "setLanguage", "ru");
        System.out.println("setLanguage: SDK language " + Peldelix.getInstance().getLanguage());
        Jni.call(bridge, "notifyModule", "Peldelix", "authenticateGame", TestSupport.GAME_KEY);
        nativeCalls("authenticateGame", "nativeOnGameAuthenticatedHandler 1");
        Jni.call(bridge, "notifyModule", "Peldelix", "setOnLoginRequestHandler");
        // No user has been verified yet, so opening notifications should reach the login request
        // handler set one step earlier.
        peldelix.openSocialBarView(Peldelix.VIEW_NOTIFICATIONS);
        nativeCalls("openSocialBarView(VIEW_NOTIFICATIONS) without a user", "nativeLoginRequestHandler");
        HashMap<String, String> identity = new HashMap<String, String>();
        identity.put("user_id", "fb-1001");
        peldelix.verifyUserIdentity(identity, "facebook");
        nativeCalls("verifyUserIdentity", "nativeOnVerifyUserSuccess");
        System.out.println("isUserAuthenticated: " + peldelix.isUserAuthenticated());
        HashMap<String, String> friend = new HashMap<String, String>();
        // The friend is a player newly made on the test server; the friend's guid goes under
        // PROPERTY_USER_ID.
        friend.put(Peldelix.PROPERTY_USER_ID, TestSupport.server().newPlayer("anna", "anna@example.com", "secret1").guid);
        peldelix.openSocialBarView(Peldelix.VIEW_PROFILE, friend);
        // Waits until the top page in the controller's activity is UserProfile, since the view is
        // built later than this call returns.
        TestSupport.waitFor(() -> "UserProfile".equals(page(Peldelix.getController().getActivity().getWindow().getDecorView())));
        System.out.println("openSocialBarView(VIEW_PROFILE, userId): shows " + page(Peldelix.getController().getActivity().getWindow().getDecorView()));
        System.out.println("handleBackButtonPressed: " + peldelix.handleBackButtonPressed());
        Jni.call(bridge, "notifyModule", "Peldelix", "closeSocialBarView");
        nativeCalls("closeSocialBarView", "nativeOnLayerClose");

        // This flag is com.facebook.Session's, not the SDK Session; while it is true the request
        // dialog opens, and at false the handler asks for a login.
        Session.loggedIn = true;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("data", "level=4");
        peldelix.showFBRequestDialog("Help me with level 4", "Lives", data);
        TestSupport.waitFor(() -> WebDialog.current != null);
        System.out.println("Facebook dialog: " + WebDialog.current.title + " / " + WebDialog.current.message + " " + WebDialog.current.params);
        Bundle values = new Bundle();
        values.putString("request", "5501");
        // The indexed to[0] and to[1] keys come back to native code as repeated to[] pairs, as the
        // expected string shows.
        values.putString("to[0]", "fb-2002");
        values.putString("to[1]", "fb-2003");
        WebDialog.current.complete(values, null);
        nativeCalls("showFBRequestDialog, sent", "nativeOnFBRequestDialogResult 1 request=5501&to[]=fb-2002&to[]=fb-2003");
        peldelix.showFBRequestDialog("Help me with level 4", "Lives", data);
        TestSupport.waitFor(() -> WebDialog.current != null);
        // A cancelled dialog should report result 0 with a null payload.
        WebDialog.current.complete(null, new FacebookOperationCanceledException("cancelled"));
        nativeCalls("showFBRequestDialog, cancelled", "nativeOnFBRequestDialogResult 0 null");
        Session.loggedIn = false;
        peldelix.showFBRequestDialog("Help me with level 4", "Lives", data);
        nativeCalls("showFBRequestDialog without a Facebook session", "nativeLoginRequestHandler");

        Jni.call(bridge, "notifyModule", "Peldelix", "clearUserIdentity", "facebook");
        // Here isUserAuthenticated gives a number, and 0 means no user is signed in.
        TestSupport.waitFor(() -> peldelix.isUserAuthenticated() == 0);
        System.out.println("clearUserIdentity: isUserAuthenticated " + peldelix.isUserAuthenticated());

        Jni.call(bridge, "triggerHome");
        // getNextStartedActivity takes the intent that triggerHome started from the current
        // activity.
        System.out.println("triggerHome started: " + shadowOf(resumed).getNextStartedActivity());
        Jni.call(bridge, "onPause");
        Jni.call(bridge, "onDestroy");

        // Each library records the calls it got in its sent field, collected over the whole run.
        System.out.println("Adjust received: " + Adjust.sent);
        System.out.println("Omniata received: " + Omniata.sent);
        System.out.println("Nanigans received: " + NanigansEventManager.getInstance().sent);
    }

    /**
     * The class of the top page of the social layer in that view tree, or null.
     */
    private static String page(View view) {
        // A ContentView counts as a page and its children are not searched. Otherwise every child
        // is searched, and a later match replaces an earlier one, so the last child in drawing
        // order wins: with children Feed then UserProfile, the result is "UserProfile".
        String page = view instanceof ContentView ? view.getClass().getSimpleName() : null;
        if (page == null && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = page(((ViewGroup) view).getChildAt(i));
                page = child != null ? child : page;
            }
        }
        return page;
    }

    /**
     * Waits for the engine's handler to get the expected call, then prints the calls it got.
     */
    private static void nativeCalls(String step, String expected) {
        // Every call received so far is printed, not only the expected one; clearing the list
        // means the next step checks only its own calls.
        TestSupport.waitFor(() -> ShadowPeldelixModule.calls.contains(expected));
        System.out.println(step + " -> native " + ShadowPeldelixModule.calls);
        ShadowPeldelixModule.calls.clear();
    }
}
