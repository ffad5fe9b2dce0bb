package com.peldelix.sdk.operations;

import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Activity;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetComments extends Operation {

    private String activityGuid;
    private String id;
    private boolean newer;

    public ResourceFactory<Activity> comments;

    /**
     * Reads a page of an activity's comments, oldest first. The server chooses the page size.
     *
     * @param activityGuid Guid of the commented activity
     * @param id           Guid of the comment the page starts after, null for the latest page
     * @param newer        Whether the page holds comments newer or older than id
     */
    public GetComments(String activityGuid, String id, boolean newer) {
        super();
        this.activityGuid = activityGuid;
        this.id = id;
        this.newer = newer;
    }

    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("discussions/" + activityGuid);
        communication.setOperation(PeldelixCommunication.Operation.READ);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("newer", newer);
            communication.setRequestBody(jsonObject.toString());
        } catch (JSONException e) {
            Log.e("Peldelix", e.getMessage(), e);
        }
        read(communication);
    }

    @Override
    protected void parse(JSONObject response) throws JSONException, ParsingException {
        comments = new ResourceFactory<>(Activity.class, response);
    }
}
