package com.peldelix.sdk.analytics;

import android.content.Context;

import com.peldelix.sdk.analytics.mixpanel.MixpanelAnalytics;

import org.json.JSONObject;

/**
 * Singleton through which the SDK reports analytics, to Mixpanel.
 */
public class AnalyticsProvider {

    public enum Sdk {
        Native,
        Unity
    }

    /**
     * Which SDK the game uses. Set it before the provider is created: it is registered once.
     */
    public static Sdk sdk = Sdk.Native;

    private static AnalyticsProvider instance;

    private final Analytics analytics;

    private AnalyticsProvider(Context context) {
        analytics = new MixpanelAnalytics(context);
    }

    /**
     * Creates the provider on the first call, so it also works in a process where Peldelix was
     * never created. Later calls ignore the context.
     */
    public static synchronized AnalyticsProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsProvider(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null until getInstance(Context) has run.
     */
    public static synchronized AnalyticsProvider getInstance() {
        return instance;
    }

    public void track(String eventName, JSONObject properties) {
        analytics.track(eventName, properties);
    }

    public String getDistinctId() {
        return analytics.getDistinctId();
    }
}
