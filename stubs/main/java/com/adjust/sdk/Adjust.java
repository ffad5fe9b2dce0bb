// Stand-in for the Adjust tracking SDK: it sends nothing and keeps each call it gets in `sent`.
package com.adjust.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    /** Every call received, in order, e.g. "trackEvent abc123". */
    public static final List<String> sent = new ArrayList<String>();

    public static void onResume(Activity activity) {
        sent.add("onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause() {
        sent.add("onPause");
    }

    public static void trackEvent(String eventToken) {
        sent.add("trackEvent " + eventToken);
    }

    public static void trackRevenue(double amountInCents) {
        sent.add("trackRevenue " + amountInCents);
    }
}
