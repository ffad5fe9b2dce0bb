package com.peldelix.sdk.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Receives what GcmBroadcastReceiver gets from Google Play Services.
 */
public interface GcmBroadcastObserver {
	void onRegistrationSuccess(String registrationId);

	void onUnregistrationSuccess();

	void onRegistrationError(String error);

	void onNotificationReceived(Context context, Intent intent);
}
