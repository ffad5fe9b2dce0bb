/*
 * Parses one required boolean, "following", from JSON. getBoolean throws a JSONException when the
 * key is missing.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the session user follows the entity.
 */
public class RelationshipStatus extends Resource {

    private boolean following;

    public boolean isFollowing() {
        return following;
    }

    @Override
    protected void parse(JSONObject jsonObject) throws JSONException {
        following = jsonObject.getBoolean("following");
    }
}
