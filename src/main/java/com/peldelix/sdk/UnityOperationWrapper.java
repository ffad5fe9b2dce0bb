package com.peldelix.sdk;

/**
 * Passes Peldelix's operation results on to the Unity observer, which may be null.
 */
public class UnityOperationWrapper implements Peldelix.OperationObserver {
    private final UnityOperationObserver observer;

    public UnityOperationWrapper(UnityOperationObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onSuccess(String output) {
        if (observer != null) {
            observer.onSuccess(output);
        }
    }

    @Override
    public void onFailure() {
        if (observer != null) {
            observer.onFailure();
        }
    }
}
