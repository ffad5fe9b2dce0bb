package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Friend;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;

public class GetFriendsOnProvider extends Operation {

    public String provider;

    /**
     * The session user's friends at the provider who play the game too.
     */
    public ResourceFactory<Friend> friends;

    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.USER)) {
            PeldelixCommunication communication = new PeldelixCommunication("users/" + session.get(Session.Entity.Type.USER).getGuid() + "/providers/" + provider + "/friends");
            communication.setOperation(PeldelixCommunication.Operation.READ);
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        GetFriendsOnProvider.this.friends = new ResourceFactory<>(Friend.class, communication.getResponseBodyAsJSONObject());
                        GetFriendsOnProvider.this.callObserversOnSuccess();
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                        if (!communication.forceRefresh()) {
                            GetFriendsOnProvider.this.callObserversOnFailure();
                        }
                    } catch (ParsingException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                        if (!communication.forceRefresh()) {
                            GetFriendsOnProvider.this.callObserversOnFailure();
                        }
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    GetFriendsOnProvider.this.callObserversOnFailure();
                }
            });
            communication.run();
        } else {
            callObserversOnFailure();
        }
    }
}
