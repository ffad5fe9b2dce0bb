package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.nanigans.android.sdk.NanigansEventManager;
import com.omniata.android.sdk.Omniata;
import com.sun.net.httpserver.HttpServer;

import engine.Jni;
import engine.ShadowDataSource;

import java.net.InetSocketAddress;
import java.util.Collections;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.galvolin.ruzzleadventure.AndroidBridge;
import se.galvolin.ruzzleadventure.DataSource;
import se.galvolin.ruzzleadventure.module.OmniataModule;
import se.galvolin.ruzzleadventure.module.http.HttpResult;

/**
 * A native game's start: its engine creates the bridge and calls it as JNI would. Prints what each
 * module and stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDataSource.class)
public class NativeGameExample {

    @Test
    public void run() throws Throwable {
        // The engine's values and the game's activity
        ShadowDataSource.values.put("CURRENT_LEVEL", 3.0);
        ShadowDataSource.values.put("COLLECTED_STARS", 7.0);
        ShadowDataSource.values.put("MAX_TOTAL_STARS", 30.0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DataSource dataSource = new DataSource();

        AndroidBridge bridge = new AndroidBridge(activity, dataSource);
        for (String name : AndroidBridge.availableModules) {
            String shortName = name.substring(name.lastIndexOf('.') + 1).replaceAll("Module$", "");
            System.out.println("module " + shortName + ": " + (bridge.getModule(shortName) != null ? "loaded" : "absent, skipped"));
        }
        System.out.println("data source: " + dataSource);

        Activity resumed = Robolectric.buildActivity(Activity.class).setup().get();
        Jni.call(bridge, "setCurrentActivity", resumed);
        Jni.call(bridge, "onResume");
        Jni.call(bridge, "notifyModule", "Adjust", "trackEvent", "level_complete");
        Jni.call(bridge, "notifyModule", "Nanigans", "trackUserLogin", "player1");
        Jni.call(bridge, "notifyModule", "Adjust", "onPause");
        OmniataModule omniata = (OmniataModule) bridge.getModule("Omniata");
        omniata.initializeTracker("partner", "key", false);
        omniata.track("level_up", Collections.singletonMap("level", dataSource.getInt(DataSource.Key.CURRENT_LEVEL)));

        dataSource.registerListener(new DataSource.ValueListener() {
            @Override
            public void valueChanged(DataSource source, DataSource.Key key) {
                System.out.println("value changed: " + key + " = " + source.getInt(key));
            }
        }, DataSource.Key.CURRENT_LEVEL);
        ShadowDataSource.values.put("CURRENT_LEVEL", 4.0);
        Jni.call(dataSource, "valueChanged", "CURRENT_LEVEL");

        // The game's server
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("scores for " + exchange.getRequestURI()).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        HttpResult result = new HttpResult();
        Jni.call(bridge.getModule("Http"), "execute", new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/level/4"), result);
        server.stop(0);
        System.out.println("http: error=" + result.isError() + " payload=" + new String(result.getResultPayload(), "UTF-8"));

        // The store's install-referrer broadcast, delivered to the receiver the manifest declares
        resumed.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=example"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("referrer stored by the SDK: " + com.peldelix.sdk.gms.InstallReferrerReceiver.getReferrer(resumed));

        Jni.call(bridge, "triggerHome");
        System.out.println("triggerHome started: " + shadowOf(resumed).getNextStartedActivity());
        Jni.call(bridge, "onPause");
        Jni.call(bridge, "onDestroy");

        System.out.println("Adjust received: " + Adjust.sent);
        System.out.println("Omniata received: " + Omniata.sent);
        System.out.println("Nanigans received: " + NanigansEventManager.getInstance().sent);
    }
}
