/*
 * Holds a comment count taken from the JSON "count" field; setting it calls callOnResourceChanged,
 * parsing does not.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsSummary extends Resource {

    private int numberOfComments;

    public int getNumberOfComments() {
        return numberOfComments;
    }

    public void setNumberOfComments(int numberOfComments) {
        this.numberOfComments = numberOfComments;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JSONObject jsonObject) throws JSONException {
        // getInt throws JSONException when "count" is missing or not a number.
        numberOfComments = jsonObject.getInt("count");
    }
}
