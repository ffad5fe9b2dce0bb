/*
 * Updates the session user's authentication info at one provider with an UPDATE request to
 * users/<user guid>/providers/<provider>, wrapping the given map as the info object, so
 * {"token":"abc"} is sent as {"info":{"token":"abc"}}. Without a user in the session no request is
 * made and observers hear of failure at once.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAuthenticationInfo extends Operation {

    private String provider;
    private Map<String, String> info;

    /**
     * Sends new authentication info, such as a fresh token, for the session user's identity at a
     * provider.
     *
     * @param provider Name of the provider
     * @param info     Authentication info for the provider
     */
    public UpdateAuthenticationInfo(String provider, Map<String, String> info) {
        super();
        this.provider = provider;
        this.info = info;
    }

    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.USER)) {
            PeldelixCommunication communication = new PeldelixCommunication("users/" + session.get(Session.Entity.Type.USER).getGuid() + "/providers/" + provider);
            communication.setOperation(PeldelixCommunication.Operation.UPDATE);
            try {
                JSONObject infoJSON = new JSONObject();
                // Each entry is copied as a string value; a null map throws NullPointerException
                // here, which the JSONException catch does not take.
                for (Map.Entry<String, String> entry : info.entrySet()) {
                    infoJSON.put(entry.getKey(), entry.getValue());
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("info", infoJSON);
                communication.setRequestBody(jsonObject.toString());
            } catch (JSONException e) {
                // A JSONException is only logged, and the request below still goes out.
                Log.e("Peldelix", e.getMessage(), e);
            }
            send(communication, HttpURLConnection.HTTP_OK);
        } else {
            callObserversOnFailure();
        }
    }
}
