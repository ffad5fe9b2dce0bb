package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Notification;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNotifications extends Operation {

    private String id;
    private boolean newer;
    private int limit;

    public ResourceFactory<Notification> notifications;

    /**
     * Reads a page of the session user's notifications, newest first.
     *
     * @param id    Guid of the notification the page starts after, null for the latest page
     * @param newer Whether the page holds notifications newer or older than id
     * @param limit Largest number of notifications in the page
     */
    public GetNotifications(String id, boolean newer, int limit) {
        super();
        this.id = id;
        this.newer = newer;
        this.limit = limit;
    }

    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.USER)) {
            PeldelixCommunication communication = new PeldelixCommunication("users/" + session.get(Session.Entity.Type.USER).getGuid() + "/notifications");
            communication.setOperation(PeldelixCommunication.Operation.READ);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", id);
                jsonObject.put("newer", newer);
                jsonObject.put("limit", limit);
                communication.setRequestBody(jsonObject.toString());
            } catch (JSONException e) {
                Log.e("Peldelix", e.getMessage(), e);
            }
            read(communication);
        } else {
            callObserversOnFailure();
        }
    }

    @Override
    protected void parse(JSONObject response) throws JSONException, ParsingException {
        notifications = new ResourceFactory<>(Notification.class, response);
    }
}
