package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Activity;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDiscussions extends Operation {

    private String id;
    private boolean newer;
    private int limit;
    private String group;

    public ResourceFactory<Activity> activities;

    /**
     * Reads a page of the game's feed, newest first.
     *
     * @param id    Guid of the activity the page starts after, null for the latest page
     * @param newer Whether the page holds activities newer or older than id
     * @param limit Largest number of activities in the page
     * @param group Group whose feed is read, null for the whole feed
     */
    public GetDiscussions(String id, boolean newer, int limit, String group) {
        super();
        this.id = id;
        this.newer = newer;
        this.limit = limit;
        this.group = group;
    }

    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.GAME)) {
            PeldelixCommunication communication = new PeldelixCommunication("discussions/" + session.get(Session.Entity.Type.GAME).getGuid());
            communication.setOperation(PeldelixCommunication.Operation.READ);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", id);
                jsonObject.put("newer", newer);
                jsonObject.put("limit", limit);
                jsonObject.put("group", group);
                communication.setRequestBody(jsonObject.toString());
            } catch (JSONException e) {
                Log.e("Peldelix", e.getMessage(), e);
            }
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        GetDiscussions.this.activities = new ResourceFactory<>(Activity.class, communication.getResponseBodyAsJSONObject());
                        GetDiscussions.this.callObserversOnSuccess();
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                        if (!communication.forceRefresh()) {
                            GetDiscussions.this.callObserversOnFailure();
                        }
                    } catch (ParsingException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                        if (!communication.forceRefresh()) {
                            GetDiscussions.this.callObserversOnFailure();
                        }
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    GetDiscussions.this.callObserversOnFailure();
                }
            });
            communication.run();
        } else {
            callObserversOnFailure();
        }
    }
}
