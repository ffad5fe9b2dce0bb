package com.peldelix.sdk.operations;

import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.operation.Operation;

import java.net.HttpURLConnection;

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
     * The caller flips the like locally right after sending, so the answer is not applied to the
     * activity's shared resources: an answer arriving before that flip would be flipped back.
     */
    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("activities/" + id + "/likes");
        communication.setOperation(liked ? PeldelixCommunication.Operation.DELETE : PeldelixCommunication.Operation.CREATE);
        send(communication, HttpURLConnection.HTTP_OK);
    }
}
