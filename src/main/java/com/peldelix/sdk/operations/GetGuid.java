/*
 * Finds which Peldelix user, if any, owns an identity at a provider by reading
 * "providers/<provider>/users/<id>". It sets its own CommunicationObserver and runs the
 * communication itself. Success is judged by the "responseCode" inside the JSON body, not by the
 * HTTP status. On a 200 the observer stores the guid and then notifies the operation's observers.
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

public class GetGuid extends Operation {

    public String provider;

    /**
     * The user's id at the provider.
     */
    public String id;

    /**
     * The Peldelix user's guid; null after a success means no Peldelix user has this identity.
     */
    public String guid;

    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("providers/" + provider + "/users/" + id);
        communication.setOperation(PeldelixCommunication.Operation.READ);
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                try {
                    JSONObject jsonObject = communication.getResponseBodyAsJSONObject();
                    if (jsonObject.getInt("responseCode") == HttpURLConnection.HTTP_OK) {
                        JSONObject dataJSONObject = jsonObject.getJSONObject("data");
                        // isNull is true both for a missing key and for JSON null, so either case
                        // leaves guid null while the lookup still counts as a success.
                        GetGuid.this.guid = dataJSONObject.isNull("guid") ? null : dataJSONObject.getString("guid");
                        GetGuid.this.callObserversOnSuccess();
                    } else {
                        GetGuid.this.callObserversOnFailure();
                    }
                } catch (JSONException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage(), e);
                    // A body that cannot be read triggers a forced refresh. Failure is reported
                    // here only when forceRefresh returns false; when it returns true, no observer
                    // is called from this path.
                    if (!communication.forceRefresh()) {
                        GetGuid.this.callObserversOnFailure();
                    }
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                GetGuid.this.callObserversOnFailure();
            }
        });
        // run is called directly on the current thread rather than handed to communicator.submit.
        communication.run();
    }
}
