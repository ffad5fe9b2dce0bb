/*
 * Follows or unfollows an entity for the session user, with isFollowed choosing DELETE or CREATE
 * on "users/<guid>/following/<entity>". Its own observer checks the API response code. On 200 it
 * builds a RelationshipStatus resource from "data.relationshipStatus" in the answer, then reports
 * success. Without a user it sends nothing and reports failure.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.RelationshipStatus;
import com.peldelix.sdk.util.Log;

import java.net.HttpURLConnection;

import org.json.JSONException;

public class ToggleFollow extends Operation {

    /**
     * Guid of the followed entity.
     */
    public String entity;

    /**
     * The state before the toggle: true unfollows, false follows.
     */
    public boolean isFollowed;

    /**
     * The caller leaves the relationship status as it is, so the answer's relationshipStatus
     * updates the shared resource and with it the views.
     */
    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.USER)) {
            PeldelixCommunication communication = new PeldelixCommunication("users/" + session.get(Session.Entity.Type.USER).getGuid() + "/following/" + entity);
            // With isFollowed true the request is DELETE, which unfollows; with false it is
            // CREATE, which follows.
            communication.setOperation(isFollowed ? PeldelixCommunication.Operation.DELETE : PeldelixCommunication.Operation.CREATE);
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    if (((PeldelixCommunication) communication).getApiResponseCode() == HttpURLConnection.HTTP_OK) {
                        try {
                            // The new factory is not stored; as the comment on execute says,
                            // building it is what updates the shared relationship status.
                            new ResourceFactory<>(RelationshipStatus.class, communication.getResponseBodyAsJSONObject().getJSONObject("data").getJSONObject("relationshipStatus"));
                        } catch (JSONException e) {
                            Log.e(getClass().getSimpleName(), e.getMessage(), e);
                        } catch (ParsingException e) {
                            Log.e(getClass().getSimpleName(), e.getMessage(), e);
                        }
                        // Success is reported even when the relationship status could not be read,
                        // because both catch blocks only log.
                        ToggleFollow.this.callObserversOnSuccess();
                    } else {
                        // Any API code other than 200 is a failure, and nothing is built from the
                        // answer.
                        ToggleFollow.this.callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    ToggleFollow.this.callObserversOnFailure();
                }
            });
            communication.run();
        } else {
            callObserversOnFailure();
        }
    }
}
