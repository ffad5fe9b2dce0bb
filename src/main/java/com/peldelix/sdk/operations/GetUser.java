/*
 * Reads one user by guid with a READ request to "users/<guid>" and keeps the first Entity resource
 * built from the response in user.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUser extends Operation {

    public String guid;

    public Entity user;

    /**
     * Reads the user with the given guid. An unknown user is a failure.
     */
    @Override
    public void execute() {
        // The guid is joined to the path unchanged, so a null guid gives the path "users/null".
        PeldelixCommunication communication = new PeldelixCommunication("users/" + guid);
        communication.setOperation(PeldelixCommunication.Operation.READ);
        read(communication);
    }

    @Override
    protected void parse(JSONObject response) throws JSONException, ParsingException {
        // get(0) keeps only the first resource, because the response is expected to hold exactly
        // the requested user.
        user = new ResourceFactory<>(Entity.class, response).get(0);
    }
}
