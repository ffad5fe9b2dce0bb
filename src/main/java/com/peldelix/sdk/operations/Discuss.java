package com.peldelix.sdk.operations;

import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Discuss extends Operation {

    /**
     * The game's guid for a post to its feed, an activity's guid for a comment on it.
     */
    public String target;
    public String comment;

    /**
     * Null or comma separated tags.
     */
    public String tags;

    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("discussions/" + target);
        communication.setOperation(PeldelixCommunication.Operation.CREATE);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("comment", comment);
            jsonObject.put("tags", tags);
            communication.setRequestBody(jsonObject.toString());
        } catch (JSONException e) {
            Log.e("Peldelix", e.getMessage(), e);
        }
        send(communication, HttpURLConnection.HTTP_CREATED);
    }
}
