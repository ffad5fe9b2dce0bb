package com.peldelix.sdk.operations;

import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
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
            jsonObject.put("status", status);
            communication.setRequestBody(jsonObject.toString());
        } catch (JSONException e) {
            Log.e("Peldelix", e.getMessage(), e);
        }
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                if (((PeldelixCommunication) communication).getApiResponseCode() == HttpURLConnection.HTTP_OK) {
                    ToggleRead.this.callObserversOnSuccess();
                } else {
                    ToggleRead.this.callObserversOnFailure();
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                ToggleRead.this.callObserversOnFailure();
            }
        });
        communication.run();
    }
}
