package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;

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
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        GetFriendsOnProviderSummary.this.summary = communication.getResponseBodyAsJSONObject().getJSONObject("data").getInt("count");
                        GetFriendsOnProviderSummary.this.callObserversOnSuccess();
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                        if (!communication.forceRefresh()) {
                            GetFriendsOnProviderSummary.this.callObserversOnFailure();
                        }
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    GetFriendsOnProviderSummary.this.callObserversOnFailure();
                }
            });
            communication.run();
        } else {
            callObserversOnFailure();
        }
    }
}
