/*
 * Carries the fields shared by entities: guid, avatar, display name and a properties object,
 * parsed from JSON. The setters change a field and notify observers directly.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityBasic extends Resource {

    private String guid;
    private String avatar;
    private String displayName;
    private JSONObject properties;

    public String getGuid() {
        return guid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDisplayName() {
        return displayName;
    }

    public JSONObject getProperties() {
        return properties;
    }

    public String getInviteImage() {
        return properties.optString("invite_image");
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
        // source is left unchanged, so a later update with the same JSON as before does not
        // re-parse and the local avatar stays.
        callOnResourceChanged();
    }

    public void setProperties(JSONObject properties) {
        this.properties = properties;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JSONObject jsonObject) throws JSONException {
        guid = jsonObject.getString("guid");
        // guid and display_name are required; avatar falls back to an empty string.
        avatar = jsonObject.optString("avatar");
        displayName = jsonObject.getString("display_name");

        // isNull covers both a missing key and JSON null, so after parse properties is never null
        // and getInviteImage returns an empty string when the key is absent.
        if(!jsonObject.isNull("properties")) {
            properties = jsonObject.getJSONObject("properties");
        } else {
            properties = new JSONObject("{}");
        }
    }
}
