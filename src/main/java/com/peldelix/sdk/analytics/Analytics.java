package com.peldelix.sdk.analytics;

import org.json.JSONObject;

/**
 * An analytics service the SDK reports to.
 */
public interface Analytics {
    void track(String eventName, JSONObject properties);

    void increment(String parameterName);

    String getDistinctId();
}
