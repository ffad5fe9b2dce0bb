/*
 * Registers a push token for the session user with a CREATE request to users/<user
 * guid>/pushnotifications, sending the token and the platform, and hands send 201 Created. Without
 * a user in the session it fails at once and no request is made.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPushNotificationsCreate extends Operation {

    /**
     * The device's GCM registration id.
     */
    public String token;

    /**
     * Registers the token for push notifications to the session user on this device.
     */
    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.USER)) {
            PeldelixCommunication communication = new PeldelixCommunication("users/" + session.get(Session.Entity.Type.USER).getGuid() + "/pushnotifications");
            communication.setOperation(PeldelixCommunication.Operation.CREATE);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("token", token);
                // The platform is always android; with a null token org.json leaves the token key
                // out of the body.
                jsonObject.put("platform", "android");
                communication.setRequestBody(jsonObject.toString());
            } catch (JSONException e) {
                Log.e("Peldelix", e.getMessage(), e);
            }
            send(communication, HttpURLConnection.HTTP_CREATED);
        } else {
            callObserversOnFailure();
        }
    }
}
