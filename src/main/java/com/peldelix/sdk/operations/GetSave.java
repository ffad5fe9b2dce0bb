/*
 * Reads a saved game state by id with a READ request to "saves", sending the id in a JSON body.
 * Its own observer checks the "responseCode" inside the response body. On 200 it keeps the whole
 * communication in the public field and reports success; any other code reports failure. The
 * caller then takes the saved string from that communication's response.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSave extends Operation {

    public String id;

    /**
     * On success its response's "data" is the saved string.
     */
    public Communication communication;

    /**
     * Reads the save with this id of the session's game and user. A missing save is a failure.
     */
    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("saves");
        communication.setOperation(PeldelixCommunication.Operation.READ);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            communication.setRequestBody(jsonObject.toString());
        } catch (JSONException e) {
            // If building the body fails, the error is only logged and the request is still sent,
            // with setRequestBody never called.
            Log.e("Peldelix", e.getMessage(), e);
        }
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                try {
                    if (communication.getResponseBodyAsJSONObject().getInt("responseCode") == HttpURLConnection.HTTP_OK) {
                        // The communication itself is stored, not a parsed value, so the caller
                        // reads "data" from its response body.
                        GetSave.this.communication = communication;
                        GetSave.this.callObserversOnSuccess();
                    } else {
                        GetSave.this.callObserversOnFailure();
                    }
                } catch (JSONException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage(), e);
                    // On a body that cannot be read, failure is reported only when forceRefresh
                    // returns false; when it returns true, nothing is reported here.
                    if (!communication.forceRefresh()) {
                        GetSave.this.callObserversOnFailure();
                    }
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                GetSave.this.callObserversOnFailure();
            }
        });
        communication.run();
    }
}
