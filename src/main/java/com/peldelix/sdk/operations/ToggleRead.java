/*
 * Marks a notification as read or unread by sending an UPDATE to "notifications/<id>" with the
 * status in a JSON body, and passes it to send expecting HTTP 200.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ToggleRead extends Operation {

    /**
     * Guid of the notification.
     */
    public String id;

    /**
     * "1" for read, "0" for unread.
     */
    public String status;

    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("notifications/" + id);
        communication.setOperation(PeldelixCommunication.Operation.UPDATE);
        try {
            JSONObject jsonObject = new JSONObject();
            // The status is sent as the given string; put with a null status leaves the key out of
            // the body.
            jsonObject.put("status", status);
            communication.setRequestBody(jsonObject.toString());
        } catch (JSONException e) {
            Log.e("Peldelix", e.getMessage(), e);
        }
        send(communication, HttpURLConnection.HTTP_OK);
    }
}
