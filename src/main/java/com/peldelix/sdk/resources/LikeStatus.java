/*
 * Holds a flag from the JSON "liked" field; setLiked calls callOnResourceChanged, parse does not.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the session user likes the activity.
 */
public class LikeStatus extends Resource {

    private boolean liked;

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JSONObject jsonObject) throws JSONException {
        // getBoolean throws JSONException when "liked" is absent or cannot be read as a boolean.
        liked = jsonObject.getBoolean("liked");
    }
}
