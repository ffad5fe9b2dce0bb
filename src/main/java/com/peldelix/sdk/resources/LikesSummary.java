/*
 * Holds a like count from the JSON "count" field; setNumberOfLikes stores it and calls
 * callOnResourceChanged, whereas parse only assigns.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class LikesSummary extends Resource {

    private int numberOfLikes;

    public int getNumberOfLikes() {
        return numberOfLikes;
    }

    public void setNumberOfLikes(int numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JSONObject jsonObject) throws JSONException {
        // A missing or non-numeric "count" makes getInt throw JSONException.
        numberOfLikes = jsonObject.getInt("count");
    }
}
