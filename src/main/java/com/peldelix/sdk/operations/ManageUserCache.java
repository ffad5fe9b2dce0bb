/*
 * Refreshes the cached copy of the session user. It reads "users/<guid>" from the network with
 * cache reads turned off, then writes the response's "data" object back into Cache under the same
 * key. It uses its own observer and runs the communication directly. Having no user counts as
 * success.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.Cache;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageUserCache extends Operation {

    /**
     * Reads the session user from the network and rewrites the cached "users/<guid>" record that
     * UserSession.restore starts from, so the next start shows the user as the server has it now.
     * Does nothing without a user.
     */
    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.USER)) {
            // The guid is captured as a final local, so the observer writes under the key of the
            // user the request was made for, even if the session changes before the answer.
            final String guid = session.get(Session.Entity.Type.USER).getGuid();
            PeldelixCommunication communication = new PeldelixCommunication("users/" + guid);
            communication.setOperation(PeldelixCommunication.Operation.READ);
            // Cache reads are off so the answer comes from the network and not from the very
            // record about to be replaced.
            communication.setUseCacheRead(false);
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        JSONObject jsonObject = communication.getResponseBodyAsJSONObject();
                        if (jsonObject.getInt("responseCode") == HttpURLConnection.HTTP_OK) {
                            // Only a 200 answer rewrites the cache, storing the "data" object's
                            // JSON text as bytes.
                            Cache.getInstance().cache("users/" + guid, null, jsonObject.getJSONObject("data").toString().getBytes());
                        }
                        // Success is reported for any body that parses, so a non-200 answer leaves
                        // the cache unchanged yet still counts as success.
                        ManageUserCache.this.callObserversOnSuccess();
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                        ManageUserCache.this.callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    ManageUserCache.this.callObserversOnFailure();
                }
            });
            communication.run();
        } else {
            // Without a user there is nothing to refresh, and observers are told of success rather
            // than failure.
            callObserversOnSuccess();
        }
    }
}
