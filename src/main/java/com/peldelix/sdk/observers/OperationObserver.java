package com.peldelix.sdk.observers;

import com.peldelix.sdk.operation.OperationBase;

/**
 * Receives the result of an operation.
 */
public abstract class OperationObserver extends Observer {

    public OperationObserver(boolean onMainThread) {
        super(onMainThread);
    }

    protected abstract void onSuccess(OperationBase operation);

    protected abstract void onFailure(OperationBase operation);

    public void callOnSuccess(final OperationBase operation) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onSuccess(operation);
            }
        });
    }

    public void callOnFailure(final OperationBase operation) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onFailure(operation);
            }
        });
    }
}
