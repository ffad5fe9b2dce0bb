/*
 * Holds a friend from an external provider (the provider name, the user's id there, avatar and
 * display name) read from JSON.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class Friend extends Resource {

    private String provider;
    private String userProviderId;

    private String avatar;
    private String displayName;

    public String getProvider() {
        return provider;
    }

    public String getUserProviderId() {
        return userProviderId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    protected void parse(JSONObject jsonObject) throws JSONException {
        // All four keys are required; a missing one throws JSONException, which ResourceFactory
        // wraps in ParsingException.
        provider = jsonObject.getString("provider");
        userProviderId = jsonObject.getString("user_provider_id");

        avatar = jsonObject.getString("avatar");
        displayName = jsonObject.getString("display_name");
    }
}
