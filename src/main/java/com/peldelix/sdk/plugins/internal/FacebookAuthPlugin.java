/*
 * Authenticates through a Facebook view. verifyIdentity passes the observer to an
 * AuthenticateWithFacebook content view shown by the SDK controller. clearIdentity reports
 * completion at once and does nothing else. The plugin claims availability on every device.
 */
package com.peldelix.sdk.plugins.internal;

import android.content.Context;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.content.AuthenticateWithFacebook;
import com.peldelix.sdk.plugins.AuthPlugin;

/**
 * Facebook AuthPlugin
 */
public class FacebookAuthPlugin extends AuthPlugin {

    @Override
    public void verifyIdentity(Context context, VerifyIdentityObserver observer, boolean isLoggingInBoard) {
        Peldelix.getController().showContentView(new AuthenticateWithFacebook(context, observer));
    }

    @Override
    public void clearIdentity(Context context, ClearIdentityObserver observer) {
        // A null observer is allowed, and then the call does nothing.
        if (observer != null) {
            observer.onComplete();
        }
    }

    @Override
    public boolean isAvailableForDevice(Context context) {
        return true;
    }
}
