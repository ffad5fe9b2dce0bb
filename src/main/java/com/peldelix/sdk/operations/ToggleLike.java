package com.peldelix.sdk.operations;

import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.LikeStatus;
import com.peldelix.sdk.resources.LikesSummary;
import com.peldelix.sdk.util.Log;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ToggleLike extends Operation {

    /**
     * Guid of the activity.
     */
    public String id;

    /**
     * The state before the toggle: true unlikes, false likes.
     */
    public boolean liked;

    /**
     * The answer's likesCount and likeStatus update the activity's shared resources.
     */
    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("activities/" + id + "/likes");
        communication.setOperation(liked ? PeldelixCommunication.Operation.DELETE : PeldelixCommunication.Operation.CREATE);
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                if (((PeldelixCommunication) communication).getApiResponseCode() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject dataJSONObject = communication.getResponseBodyAsJSONObject().getJSONObject("data");
                        new ResourceFactory<>(LikesSummary.class, dataJSONObject.getJSONObject("likesCount"));
                        new ResourceFactory<>(LikeStatus.class, dataJSONObject.getJSONObject("likeStatus"));
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                    } catch (ParsingException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                    }
                    ToggleLike.this.callObserversOnSuccess();
                } else {
                    ToggleLike.this.callObserversOnFailure();
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                ToggleLike.this.callObserversOnFailure();
            }
        });
        communication.run();
    }
}
