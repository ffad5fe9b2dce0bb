/*
 * Stores a game state string under an id for the session's game and user by sending an UPDATE to
 * "saves". As a QueueableOperation it can be queued instead of sent. serialize writes id and data
 * as JSON; that text is both the request body and the stored form of a queued save, and
 * deserialize reads it back. It sends only when there is connectivity and a user in the session;
 * otherwise, and on any failed answer, it calls queue().
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operation.QueueableOperation;
import com.peldelix.sdk.util.Log;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Save extends QueueableOperation {

    public String id;

    /**
     * The game state, usually a JSON string.
     */
    public String data;

    /**
     * Stores the data under this id for the session's game and user. Offline, without a user or
     * when the request fails, the save queues itself, and Queue.flush sends it again after the
     * next entity change or reconnection.
     */
    @Override
    public void execute() {
        if (OperationHandler.connectivity && session.has(Session.Entity.Type.USER)) {
            PeldelixCommunication communication = new PeldelixCommunication("saves");
            communication.setOperation(PeldelixCommunication.Operation.UPDATE);
            try {
                // The body is the same text that serialize produces for the queue, so a save
                // restored by deserialize and run again sends the same JSON.
                communication.setRequestBody(serialize());
            } catch (JSONException e) {
                Log.e("Peldelix", e.getMessage(), e);
            }
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    // Any API code other than 200 queues the save again instead of reporting
                    // failure; this method itself never calls callObserversOnFailure.
                    if (((PeldelixCommunication) communication).getApiResponseCode() == HttpURLConnection.HTTP_OK) {
                        Save.this.callObserversOnSuccess();
                    } else {
                        Save.this.queue();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    Save.this.queue();
                }
            });
            communication.run();
        } else {
            queue();
        }
    }

    @Override
    public int getOperationType() {
        return SAVE;
    }

    @Override
    public String serialize() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        // put leaves a key out when its value is null, so a null id or data is missing from the
        // JSON.
        jsonObject.put("data", data);
        return jsonObject.toString();
    }

    @Override
    public void deserialize(String serialized) throws JSONException {
        JSONObject jsonObject = new JSONObject(serialized);
        // getString throws JSONException on a missing key, so a stored form that lacks id or data
        // cannot be restored.
        id = jsonObject.getString("id");
        data = jsonObject.getString("data");
    }
}
