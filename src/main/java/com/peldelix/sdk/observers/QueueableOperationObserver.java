package com.peldelix.sdk.observers;

import com.peldelix.sdk.operation.OperationBase;

/**
 * Also told when a queueable operation was stored for a later replay, for example while offline.
 */
public abstract class QueueableOperationObserver extends OperationObserver {

    public QueueableOperationObserver(boolean onMainThread) {
        super(onMainThread);
    }

    protected void onQueue(OperationBase operation) {
    }

    public void callOnQueue(final OperationBase operation) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onQueue(operation);
            }
        });
    }
}
