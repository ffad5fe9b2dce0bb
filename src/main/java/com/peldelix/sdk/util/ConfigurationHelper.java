package com.peldelix.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

/**
 * Checks the host app's manifest for what the SDK needs. The checks only log a warning and never
 * throw, so a missing entry only turns the feature off.
 */
public class ConfigurationHelper {

    private static final String TAG = "ConfigurationHelper";

    /**
     * Push needs a receiver for the GCM RECEIVE and REGISTRATION actions (GcmBroadcastReceiver)
     * and the C2DM permissions.
     */
    public static void checkPushConfiguration(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();

            String[] requested = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
            List<String> permissions = Arrays.asList(requested != null ? requested : new String[0]);
            for (String permission : new String[] {"com.google.android.c2dm.permission.RECEIVE", packageName + ".permission.C2D_MESSAGE"}) {
                if (!permissions.contains(permission)) {
                    Log.w(TAG, "AndroidManifest lacks the permission " + permission + ", push notifications will not work.");
                }
            }

            for (String action : new String[] {"com.google.android.c2dm.intent.RECEIVE", "com.google.android.c2dm.intent.REGISTRATION"}) {
                Intent intent = new Intent(action);
                intent.setPackage(packageName);
                if (packageManager.queryBroadcastReceivers(intent, 0).isEmpty()) {
                    Log.w(TAG, "AndroidManifest declares no receiver for " + action + ", push notifications will not work.");
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not check the push configuration: " + e.getMessage());
        }
    }

    /**
     * A received push is shown only when an activity of the app's own package handles the action
     * "peldelix.intent.action.NOTIFICATION_RECEIVE" with the DEFAULT category.
     */
    public static void checkProxyActivityConfiguration(Context context) {
        try {
            Intent intent = new Intent("peldelix.intent.action.NOTIFICATION_RECEIVE");
            intent.setPackage(context.getPackageName());
            if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                Log.w(TAG, "AndroidManifest declares no activity for peldelix.intent.action.NOTIFICATION_RECEIVE, push notifications will not be shown.");
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not check the notification activity: " + e.getMessage());
        }
    }
}
