/*
 * Reads a page of users linked to an activity or a user: who liked an activity, who follows a
 * user, or whom a user follows. The list type picks the endpoint, the offset goes in the JSON body
 * of a READ request, and the Entity resources built from the response are kept in users.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserList extends Operation {

    public enum UserListType {
        LIKERS, FOLLOWERS, FOLLOWING
    }

    public UserListType list;

    /**
     * The activity's guid for LIKERS, the user's guid otherwise.
     */
    public String guid;

    /**
     * Number of users already loaded; the page starts there.
     */
    public int offset;

    public ResourceFactory<Entity> users;

    @Override
    public void execute() {
        String uri;
        // list must be set before execute, because a switch on a null enum throws
        // NullPointerException.
        switch (list) {
            case LIKERS:
                uri = "activities/" + guid + "/likes";
                break;
            case FOLLOWERS:
                uri = "users/" + guid + "/followers";
                break;
            // FOLLOWING is reached through default, so any type other than LIKERS and FOLLOWERS
            // reads the following list.
            default:
                uri = "users/" + guid + "/following";
                break;
        }

        PeldelixCommunication communication = new PeldelixCommunication(uri);
        communication.setOperation(PeldelixCommunication.Operation.READ);
        try {
            JSONObject jsonObject = new JSONObject();
            // offset counts users already loaded: after a first page of 20 users, the next call
            // passes 20 to continue from there.
            jsonObject.put("offset", offset);
            communication.setRequestBody(jsonObject.toString());
        } catch (JSONException e) {
            Log.e("Peldelix", e.getMessage(), e);
        }
        read(communication);
    }

    @Override
    protected void parse(JSONObject response) throws JSONException, ParsingException {
        users = new ResourceFactory<>(Entity.class, response);
    }
}
