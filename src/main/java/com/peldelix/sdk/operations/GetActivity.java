/*
 * Reads one activity by its guid with a READ request to "activities/<guid>" and keeps the first
 * Activity resource built from the response in the public activity field.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class GetActivity extends Operation {

    public String guid;

    public Activity activity;

    @Override
    public void execute() {
        // The guid is joined to the path as it is, so a null guid makes the path
        // "activities/null".
        PeldelixCommunication communication = new PeldelixCommunication("activities/" + guid);
        communication.setOperation(PeldelixCommunication.Operation.READ);
        read(communication);
    }

    @Override
    protected void parse(JSONObject response) throws JSONException, ParsingException {
        // Only get(0) is kept, because the response is expected to describe the single activity
        // that was asked for.
        activity = new ResourceFactory<>(Activity.class, response).get(0);
    }
}
