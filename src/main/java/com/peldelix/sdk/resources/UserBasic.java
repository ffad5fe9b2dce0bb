package com.peldelix.sdk.resources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's basic data with the user's own invite link.
 */
public class UserBasic extends EntityBasic {

    private String inviteUrl;

    /**
     * "" when the user has no invite link.
     */
    public String getInviteUrl() {
        return inviteUrl;
    }

    @Override
    protected void parse(JSONObject jsonObject) throws JSONException {
        super.parse(jsonObject);
        inviteUrl = jsonObject.optString("invite_url");
    }
}
