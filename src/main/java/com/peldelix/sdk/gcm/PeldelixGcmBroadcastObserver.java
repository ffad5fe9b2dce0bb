package com.peldelix.sdk.gcm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.ToggleRead;
import com.peldelix.sdk.operations.UserPushNotificationsCreate;
import com.peldelix.sdk.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PeldelixGcmBroadcastObserver implements GcmBroadcastObserver {

	public static final String KEY_PELDELIX_NOTIFICATION = "key_peldelix_notification";

	private static final String TAG = PeldelixGcmBroadcastObserver.class.getSimpleName();

	/** Used as a unique id for each notification. */
	private static int notificationCounter = 0;

	/**
	 * Sends the GCM token to the server; if there is no OperationHandler instance the token is
	 * dropped.
	 */
	@Override
	public void onRegistrationSuccess(String registrationId) {
		Log.i(TAG, "Got registration ID.");
		UserPushNotificationsCreate operation = new UserPushNotificationsCreate();
		operation.token = registrationId;
		OperationHandler operationHandler = OperationHandler.getInstance();
		if (operationHandler != null) {
			operationHandler.sendOperation(operation);
		}
	}

	@Override
	public void onUnregistrationSuccess() {
		Log.i(TAG, "Unregistration completed.");
	}

	@Override
	public void onRegistrationError(String error) {
        Log.e(TAG, "Error when registering for GCM: " + error);
	}

	@Override
	public void onNotificationReceived(Context context, Intent intent) {
		boolean appOnFocus = false;
		// A null anywhere along the controller and activity chain counts as not focused, so
		// notifications are shown whenever no activity is in front.
		try {
			appOnFocus = Peldelix.getController().getActivity().hasWindowFocus();
		} catch (NullPointerException npe) {
			// App was closed, so on focus we understand is not present.
		}

		if (appOnFocus) {
			// If the app is running, and the notification is received, we trash it.
			Log.i(TAG, "The app is running, notification ignored.");
			return;
		}

		// The payload extra takes precedence. Extras are only read when there is no payload, and
		// an invalid payload is not retried from extras.
		NotificationObject notificationObject = null;
		// Check if NotificationObject is available from payload field.
		if (intent.hasExtra("payload")) {
			notificationObject = new NotificationObject(intent.getStringExtra("payload"));
			if (!notificationObject.isValid()) {
				Log.i(TAG, "No valid payload found, notification ignored.");
				return;
			}
		}

		if (notificationObject == null) {
			// Check if NotificationObject is available from extras.
			notificationObject = new NotificationObject(intent);
			if (!notificationObject.isValid()) {
				Log.i(TAG, "No valid extras found, notification ignored.");
				return;
			}
		}

		// The host app must declare an activity for this action in its own package; without one
		// nothing is shown or tracked.
		Intent receiveIntent = new Intent("peldelix.intent.action.NOTIFICATION_RECEIVE");
		receiveIntent.setPackage(context.getPackageName());
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(receiveIntent, PackageManager.MATCH_DEFAULT_ONLY);

		if (!list.isEmpty()) {
			// Build the internal intent and start the activity using the pending intent
			Intent notificationIntent = new Intent();
			// Only the first matching activity receives taps.
			notificationIntent.setClassName(context, list.get(0).activityInfo.name);
			// Used to differentiate the intent from others.
			notificationIntent.setData(Uri.parse("peldelixNotificationId:" + notificationObject.getGuid()));
			// Used to send the right NotificationObject.
			notificationIntent.putExtra(KEY_PELDELIX_NOTIFICATION, notificationObject);
			// The notificationCounter is used as the request code of the pending intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationCounter, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Build and display the notification.
			int icon = context.getApplicationInfo().icon;
			// The title is the app label, a resource or the plain text the manifest gives.
			String contentTitle = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
			String contentText = notificationObject.getMessage();
			// Notification.Builder is used from API 11; older releases fall back to the deprecated
			// constructor.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				showNotificationSDKLessThan11(context, pendingIntent, icon, contentTitle, contentText);
			} else {
				showNotificationSDK11OrHigher(context, pendingIntent, icon, contentTitle, contentText);
			}

			// Track push notification delivered event.
			trackNotificationAnalyticsEvent(context, "push_notification_received", notificationObject);

			// Incremented only after a notification is shown, so each one gets its own
			// notification id and PendingIntent request code; distinct request codes keep
			// FLAG_UPDATE_CURRENT from rewriting the extras of an earlier notification. The
			// counter lives only in memory and starts at 0 in a new process, so ids can repeat
			// across restarts and replace a notification still shown.
			++notificationCounter;
		} else {
			Log.w(TAG, "AndroidManifest not properly configured, notification ignored.");
		}
	}

	/**
	 * Helper method that shows a notification to the user in Android.
	 * The deprecated method {@link android.app.Notification#setLatestEventInfo(Context, CharSequence, CharSequence, PendingIntent)}
	 * is only used for android version lower than 11.
	 * The notification will be canceled as soon as the user tap it.
	 *
	 * @param context       The context used to show the notification.
	 * @param pendingIntent The PendingIntent attached to the notification.
	 * @param icon          The icon drawable resource id.
	 * @param contentTitle  The notification’s title.
	 * @param contentText   The notification’s text.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private static void showNotificationSDKLessThan11(Context context, PendingIntent pendingIntent, int icon,
			CharSequence contentTitle, CharSequence contentText) {
		// This constructor is deprecated but still supported in newer android version compiler.
		Notification notification = new Notification(icon, contentText, System.currentTimeMillis());
		// The notification is removed as soon as the user touches it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification with the same ID as one that is already shown will overwrite it, so the counter is used
		// as the notification id.
		notificationManager.notify(notificationCounter, notification);
	}

	/**
	 * Helper method that shows a notification to the user in Android.
	 * The notification will be canceled as soon as the user tap it.
	 *
	 * @param context       The context used to show the notification.
	 * @param pendingIntent The PendingIntent attached to the notification.
	 * @param icon          The icon drawable resource id.
	 * @param contentTitle  The notification’s title.
	 * @param contentText   The notification’s text.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void showNotificationSDK11OrHigher(Context context, PendingIntent pendingIntent, int icon,
			CharSequence contentTitle, CharSequence contentText) {
		// Sets multiple parameters for the notification like set when built in the notification drawer, text when
		// received and pending intent to send to the system notification service.
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(icon)
				.setTicker(contentText).setWhen(System.currentTimeMillis())
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(pendingIntent);

		Notification notification;

		// build() is only available from API 16, older versions use getNotification().
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			notification = builder.getNotification();
		} else {
			notification = builder.build();
		}

		// Sets flags for the notification properties. FLAG_AUTO_CANCEL ensures that the notification is
		// removed as soon as the user touches it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// A notification with the same ID as one that is already shown will overwrite it, so the counter is used
		// as the notification id.
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationCounter, notification);
	}

	/**
	 * If building the JSON fails the exception is only printed and the event is not tracked.
	 */
	private static void trackNotificationAnalyticsEvent(Context context, String eventName, NotificationObject notificationObject) {
		try {
			JSONObject eventDetails = new JSONObject();
			eventDetails.put("notification_id", notificationObject.getGuid());
			AnalyticsProvider.getInstance(context.getApplicationContext()).track(eventName, eventDetails);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method can be called to process the link within a notification received within Peldelix.
	 * 
	 * @param context               A required context.
	 * @param notificationIntent    The intent received.
	 */
	public static void processReceivedIntent(Context context, Intent notificationIntent) {
		// A null intent is ignored. Intents from a tapped notification carry the parcelled object;
		// otherwise a raw GCM payload is parsed. Nothing is processed or tracked when neither
		// yields a valid object.
		if (notificationIntent != null) {
			// Check if received intent is notification intent.
			NotificationObject notificationObject = notificationIntent.getParcelableExtra(KEY_PELDELIX_NOTIFICATION);
			if (notificationObject == null) {
				// If not, try process the data as received from gcm.
				if (!notificationIntent.hasExtra("payload")) {
					return;
				} else {
					notificationObject = new NotificationObject(notificationIntent.getStringExtra("payload"));
					if (!notificationObject.isValid()) {
						return;
					}
				}
			}

			// Actions run before the click is tracked.
			processNotificationObject(notificationObject);

			// Track push notification opened event.
			trackNotificationAnalyticsEvent(context, "push_notification_clicked", notificationObject);
		}
	}

	/**
	 * Process notification and fires the appropriated actions.
	 * 
	 * @param notificationObject    NotificationObject to be processed.
	 */
	public static void processNotificationObject(NotificationObject notificationObject) {
		// Actions run first, then the notification is reported through ToggleRead by its guid,
		// even when no action could be parsed.
		notificationObject.performActions();

		ToggleRead operation = new ToggleRead();
		operation.id = notificationObject.getGuid();
		operation.status = "1";
		OperationHandler.getInstance().sendOperation(operation);
	}
}
