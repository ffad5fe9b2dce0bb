package com.peldelix.sdk.operations;

import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;

public class GetUser extends Operation {

    public String guid;

    public Entity user;

    /**
     * Reads the user with the given guid. An unknown user is a failure.
     */
    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("users/" + guid);
        communication.setOperation(PeldelixCommunication.Operation.READ);
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                try {
                    GetUser.this.user = new ResourceFactory<>(Entity.class, communication.getResponseBodyAsJSONObject()).get(0);
                    GetUser.this.callObserversOnSuccess();
                } catch (JSONException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage(), e);
                    if (!communication.forceRefresh()) {
                        GetUser.this.callObserversOnFailure();
                    }
                } catch (ParsingException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage(), e);
                    if (!communication.forceRefresh()) {
                        GetUser.this.callObserversOnFailure();
                    }
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                GetUser.this.callObserversOnFailure();
            }
        });
        communication.run();
    }
}
