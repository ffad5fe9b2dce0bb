package com.peldelix.sdk;

/**
 * Implemented on the Unity side; receives the result of an operation started through UnitySDK.
 */
public interface UnityOperationObserver {
    public void onSuccess(String output);

    public void onFailure();
}
