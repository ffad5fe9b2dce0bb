package com.peldelix.sdk.observers;

/**
 * Told when a Resource changed.
 */
public abstract class ResourceChangedObserver extends Observer {

    public ResourceChangedObserver(boolean onMainThread) {
        super(onMainThread);
    }

    protected abstract void onResourceChanged();

    public void callOnResourceChanged() {
        deliver(new Runnable() {
            @Override
            public void run() {
                onResourceChanged();
            }
        });
    }
}
