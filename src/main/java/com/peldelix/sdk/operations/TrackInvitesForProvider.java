/*
 * Posts an invite for one provider: the invite id and the invited people's provider ids go as a
 * JSON body to invites/<provider> in a CREATE request, and send is handed 201 Created. The public
 * fields must be set before execute; a null provider ends up in the path as the text null.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackInvitesForProvider extends Operation {

    public String provider;
    public String inviteId;

    /**
     * Ids of the invited people at the provider.
     */
    public JSONArray inviteUserProviderIds;

    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("invites/" + provider);
        communication.setOperation(PeldelixCommunication.Operation.CREATE);
        try {
            JSONObject jsonObject = new JSONObject();
            // org.json's put drops the key for a null value, so a null inviteId leaves invite_id
            // out of the body.
            jsonObject.put("invite_id", inviteId);
            jsonObject.put("user_provider_ids", inviteUserProviderIds);
            communication.setRequestBody(jsonObject.toString());
        } catch (JSONException e) {
            Log.e("Peldelix", e.getMessage(), e);
        }
        send(communication, HttpURLConnection.HTTP_CREATED);
    }
}
