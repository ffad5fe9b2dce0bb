/*
 * Reads the session user's friends at one provider from
 * "users/<guid>/providers/<provider>/friends" and keeps every Friend resource built from the
 * response in friends. Without a user in the session it sends nothing and reports failure at once.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Friend;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendsOnProvider extends Operation {

    public String provider;

    /**
     * The session user's friends at the provider who play the game too.
     */
    public ResourceFactory<Friend> friends;

    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.USER)) {
            // Both the session user's guid and provider go into the path, so provider must be set
            // before execute; a null provider becomes the text "null".
            PeldelixCommunication communication = new PeldelixCommunication("users/" + session.get(Session.Entity.Type.USER).getGuid() + "/providers/" + provider + "/friends");
            communication.setOperation(PeldelixCommunication.Operation.READ);
            read(communication);
        } else {
            callObserversOnFailure();
        }
    }

    @Override
    protected void parse(JSONObject response) throws JSONException, ParsingException {
        // The whole factory is kept, not just the first entry, so callers get every friend in the
        // response.
        friends = new ResourceFactory<>(Friend.class, response);
    }
}
