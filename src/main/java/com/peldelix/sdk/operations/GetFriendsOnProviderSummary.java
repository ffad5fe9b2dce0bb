/*
 * Reads only the number of the session user's friends at a provider from the ".../friends/summary"
 * endpoint and stores it in summary. Without a user in the session it sends nothing and fails at
 * once.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.operation.Operation;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendsOnProviderSummary extends Operation {

    public String provider;

    /**
     * Number of the session user's friends at the provider who play the game too.
     */
    public int summary;

    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.USER)) {
            PeldelixCommunication communication = new PeldelixCommunication("users/" + session.get(Session.Entity.Type.USER).getGuid() + "/providers/" + provider + "/friends/summary");
            communication.setOperation(PeldelixCommunication.Operation.READ);
            read(communication);
        } else {
            callObserversOnFailure();
        }
    }

    @Override
    protected void parse(JSONObject response) throws JSONException {
        // The count sits under "data"; getJSONObject and getInt throw JSONException when either
        // key is missing or the value is not a number.
        summary = response.getJSONObject("data").getInt("count");
    }
}
