package com.peldelix.sdk.observers;

import com.peldelix.sdk.communication.Communication;

/**
 * Receives the end of a communication. With false the callback has returned before
 * callOnComplete does, which Communication.run relies on for forceRefresh.
 */
public abstract class CommunicationObserver extends Observer {

    public CommunicationObserver(boolean onMainThread) {
        super(onMainThread);
    }

    protected abstract void onComplete(Communication communication);

    protected abstract void onFailure(Communication communication);

    public void callOnComplete(final Communication communication) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onComplete(communication);
            }
        });
    }

    public void callOnFailure(final Communication communication) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onFailure(communication);
            }
        });
    }
}
