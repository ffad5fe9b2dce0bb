package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;

public class CheckUserInfo extends Operation {

    public Entity user;

    /**
     * Reads the session's user. Without a USER entity it fails at once.
     */
    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.USER)) {
            PeldelixCommunication communication = new PeldelixCommunication("users/" + session.get(Session.Entity.Type.USER).getGuid());
            communication.setOperation(PeldelixCommunication.Operation.READ);
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        CheckUserInfo.this.user = new ResourceFactory<>(Entity.class, communication.getResponseBodyAsJSONObject()).get(0);
                        CheckUserInfo.this.callObserversOnSuccess();
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                        if (!communication.forceRefresh()) {
                            CheckUserInfo.this.callObserversOnFailure();
                        }
                    } catch (ParsingException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                        if (!communication.forceRefresh()) {
                            CheckUserInfo.this.callObserversOnFailure();
                        }
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    CheckUserInfo.this.callObserversOnFailure();
                }
            });
            communication.run();
        } else {
            callObserversOnFailure();
        }
    }
}
