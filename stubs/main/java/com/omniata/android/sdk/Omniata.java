// Stand-in for the Omniata analytics SDK: it sends nothing and keeps each call it gets in `sent`.
package com.omniata.android.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Omniata {
    /** Every call received, in order, e.g. "track level_up {"level":3}". */
    public static final List<String> sent = new ArrayList<String>();

    public static void initialize(Activity activity, String partnerId, String partnerKey, boolean releaseOptimizerNeeded) {
        sent.add("initialize " + activity.getClass().getSimpleName() + " " + partnerId + " " + partnerKey + " " + releaseOptimizerNeeded);
    }

    public static void trackLoad(JSONObject parameters) {
        sent.add("trackLoad " + parameters);
    }

    public static void track(String eventType, JSONObject parameters) {
        sent.add("track " + eventType + " " + parameters);
    }

    public static void trackRevenue(double total, String currencyCode, JSONObject parameters) {
        sent.add("trackRevenue " + total + " " + currencyCode + " " + parameters);
    }
}
