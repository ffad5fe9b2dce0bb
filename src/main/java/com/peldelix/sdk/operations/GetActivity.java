package com.peldelix.sdk.operations;

import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Activity;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;

public class GetActivity extends Operation {

    public String guid;

    public Activity activity;

    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("activities/" + guid);
        communication.setOperation(PeldelixCommunication.Operation.READ);
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                try {
                    GetActivity.this.activity = new ResourceFactory<>(Activity.class, communication.getResponseBodyAsJSONObject()).get(0);
                    GetActivity.this.callObserversOnSuccess();
                } catch (JSONException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage(), e);
                    if (!communication.forceRefresh()) {
                        GetActivity.this.callObserversOnFailure();
                    }
                } catch (ParsingException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage(), e);
                    if (!communication.forceRefresh()) {
                        GetActivity.this.callObserversOnFailure();
                    }
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                GetActivity.this.callObserversOnFailure();
            }
        });
        communication.run();
    }
}
