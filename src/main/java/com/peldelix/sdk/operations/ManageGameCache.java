package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.operation.Operation;

public class ManageGameCache extends Operation {

    /**
     * Once the game is authenticated CheckGameInfo reads the game from the cache first. This reads
     * it from the network and the communication caches the answer, so the next check sees the
     * server's current settings.
     */
    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.GAME)) {
            PeldelixCommunication communication = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid());
            communication.setOperation(PeldelixCommunication.Operation.READ);
            communication.setUseCacheRead(false);
            communicator.submit(communication);
        }
    }
}
