package com.peldelix.sdk.operations;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

import java.net.HttpURLConnection;

public class DeleteSession extends Operation {

    /**
     * Logs the user out: the server session is deleted and the USER entity removed, even when the
     * server could not be reached. A deleted session is replaced the way an invalid one is, with a
     * new session and the game authenticated again, so the next operation finds a session.
     */
    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.SESSION)) {
            PeldelixCommunication communication = new PeldelixCommunication("sessions/" + session.get(Session.Entity.Type.SESSION).getGuid());
            communication.setOperation(PeldelixCommunication.Operation.DELETE);
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    complete(((PeldelixCommunication) communication).getApiResponseCode() == HttpURLConnection.HTTP_OK);
                }

                @Override
                protected void onFailure(Communication communication) {
                    complete(false);
                }
            });
            communication.run();
        } else {
            complete(false);
        }
    }

    private void complete(boolean deleted) {
        session.remove(Session.Entity.Type.USER);
        if (deleted) {
            Peldelix.getInstance().onInvalidSession();
            callObserversOnSuccess();
        } else {
            callObserversOnFailure();
        }
    }
}
