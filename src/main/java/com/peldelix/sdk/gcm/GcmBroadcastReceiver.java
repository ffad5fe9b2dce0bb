/*
 * Routes Google Play Services broadcasts to one observer: registration results go to its
 * registration callbacks and received messages go to its notification callback. The observer is
 * held in a static field, so setNotificationIntentHandler replaces it for every receiver at once;
 * it starts as the Peldelix implementation.
 */
package com.peldelix.sdk.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Responsible to handle all intents broadcasted by Google Play Services.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	private static GcmBroadcastObserver gcmBroadcastObserver = new PeldelixGcmBroadcastObserver();

	protected static void setNotificationIntentHandler(GcmBroadcastObserver observer) {
		gcmBroadcastObserver = observer;
	}

	/** Called when a broadcast's intent is received. */
	@Override
	public void onReceive(Context context, Intent intent) {
		onBroadcastReceived(context, intent);
	}

	public static void onBroadcastReceived(Context context, Intent intent) {
		String action = intent.getAction();
		// A null or unknown action matches neither branch, so the broadcast is dropped without any
		// call.
		if ("com.google.android.c2dm.intent.REGISTRATION".equalsIgnoreCase(action)) {
			// Order matters: an intent carrying both "error" and "registration_id" is reported as
			// an error, and an intent with none of the three extras is ignored.
			if (intent.hasExtra("error")) {
				gcmBroadcastObserver.onRegistrationError(intent.getStringExtra("error"));
			} else if (intent.hasExtra("registration_id")) {
				gcmBroadcastObserver.onRegistrationSuccess(intent.getStringExtra("registration_id"));
			} else if (intent.hasExtra("unregistered")) {
				gcmBroadcastObserver.onUnregistrationSuccess();
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equalsIgnoreCase(action)) {
			gcmBroadcastObserver.onNotificationReceived(context, intent);
		}
	}
}
