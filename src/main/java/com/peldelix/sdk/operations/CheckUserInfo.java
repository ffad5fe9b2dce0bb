package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserInfo extends Operation {

    public Entity user;

    /**
     * Reads the session's user. Without a USER entity it fails at once.
     */
    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.USER)) {
            PeldelixCommunication communication = new PeldelixCommunication("users/" + session.get(Session.Entity.Type.USER).getGuid());
            communication.setOperation(PeldelixCommunication.Operation.READ);
            read(communication);
        } else {
            callObserversOnFailure();
        }
    }

    @Override
    protected void parse(JSONObject response) throws JSONException, ParsingException {
        user = new ResourceFactory<>(Entity.class, response).get(0);
    }
}
