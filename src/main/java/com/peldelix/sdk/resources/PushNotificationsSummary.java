package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's push settings: whether push is on, and the GCM sender id to register with.
 */
public class PushNotificationsSummary extends Resource {

    private boolean enabled;
    private String senderId;

    public boolean getEnabled() {
        return enabled;
    }

    public String getSenderId() {
        return senderId;
    }

    @Override
    protected void parse(JSONObject jsonObject) throws JSONException {
        enabled = jsonObject.getBoolean("enabled");
        senderId = jsonObject.optString("sender_id");
    }
}
