/*
 * Extends the basic entity fields with a game's invite URL, and reads its invite texts and SDK
 * settings from the properties object on each call.
 */
package com.peldelix.sdk.resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameBasic extends EntityBasic {

    private String inviteUrl;

    public String getInviteUrl() {
        return inviteUrl;
    }

    public String getInviteSubject() {
        return getProperties().optString("invite_subject");
    }

    public String getInviteText() {
        return getProperties().optString("invite_text");
    }

    @Override
    public String getInviteImage() {
        return getProperties().optString("invite_image");
    }

    public boolean isSdkDisabled() {
        // Defaults apply when keys are absent: sdk_disabled is false, analytics_track_people is
        // true, and the disabled events list is null.
        return getProperties().optBoolean("sdk_disabled", false);
    }

    public JSONArray getAnalyticsDisabledEvents() {
        return getProperties().optJSONArray("analytics_disabled_events");
    }

    public boolean getAnalyticsTrackPeople() {
        return getProperties().optBoolean("analytics_track_people", true);
    }

    @Override
    protected void parse(JSONObject jsonObject) throws JSONException {
        super.parse(jsonObject);
        // invite_url is required and is read after the base fields.
        inviteUrl = jsonObject.getString("invite_url");
    }
}
