/*
 * Starts push registration in two asynchronous steps. A CheckGameInfo operation is queued, and
 * only if it succeeds with push notifications enabled is a registration request sent to Google
 * Play Services with the returned sender ID. The registration ID does not come back here; it
 * arrives later as a REGISTRATION broadcast handled by GcmBroadcastReceiver.
 */
package com.peldelix.sdk.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.CheckGameInfo;
import com.peldelix.sdk.resources.PushNotificationsSummary;
import com.peldelix.sdk.util.Log;

public class GcmRegistrar {

    private static final String TAG = GcmRegistrar.class.getSimpleName();

    public static void registerAsync(final Context context) {
        Log.i(TAG, "Async registration started.");

        final CheckGameInfo checkGameInfo = new CheckGameInfo();
        final OperationObserver observer = new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // The cast holds because this observer is attached only to the CheckGameInfo
                // created above.
                final PushNotificationsSummary pushNotificationsSummary = ((CheckGameInfo) operation).pushNotificationsSummary;
                if (pushNotificationsSummary.getEnabled()) {
                    Log.i(TAG, "Got sender ID.");
                    String senderId = pushNotificationsSummary.getSenderId();

                    try {
                        Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
                        // A service intent must name its package: Google Play Services registers.
                        registrationIntent.setPackage("com.google.android.gms");
                        // A broadcast PendingIntent is passed under "app" so the service can tell
                        // which application is registering.
                        registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
                        registrationIntent.putExtra("sender", senderId);
                        context.startService(registrationIntent);
                    } catch (SecurityException e) {
                        // A SecurityException from startService is only logged, so registration
                        // stops quietly and no retry follows.
                        Log.w(TAG, "Error retrieving GCM registration id.", e);
                    }
                } else {
                    Log.i(TAG, "Push notifications are disabled.");
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // Without senderId registration to GCM is not completed.
                Log.d(TAG, "Error while retrieving pushNotificationsSummary.");
            }
        };
        // The observer is attached before the operation is sent so the callback is in place before
        // the operation can finish.
        checkGameInfo.setObserver(observer);
        OperationHandler.getInstance().sendOperation(checkGameInfo);
    }
}
