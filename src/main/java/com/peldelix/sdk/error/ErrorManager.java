/*
 * Turns an Error constant into user feedback and an analytics event. A static table built at class
 * load maps each constant to a localised title and message. error() shows them in a
 * non-cancellable alert when a Context is given, logs them, and then fires ERROR_OCCURRED on the
 * Bus. The event carries the constant's name and the caller's stack trace, starting at the first
 * frame outside the VM and ErrorManager.
 */
package com.peldelix.sdk.error;

import android.app.AlertDialog;
import android.content.Context;

import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ErrorManager {

  public static class AnalyticsBundle {
    public String error;
    public String stackTrace;
  }

  public enum Error {
    NoInternetConnection,
    GenericErrorOccurred,
    NoUsersFollowedChat,
    InternalFacebookPlugin
  }

  private static final String TAG = ErrorManager.class.getCanonicalName();

  /**
   * Strings are read from Localisation once, on first use of the class, so later language changes
   * do not update these texts. Every Error constant has an entry, so the lookup in error() finds
   * one for each.
   */
  private static final Map<Error, Feedback> errors = new HashMap<Error, Feedback>();
  static {
    errors.put(Error.NoInternetConnection, new Feedback(Localisation.getStrings().ErrorAlertMessageTitle, Localisation.getStrings().NoInternetConnection));
    errors.put(Error.GenericErrorOccurred, new Feedback(Localisation.getStrings().ErrorAlertMessageTitle, Localisation.getStrings().SignUpGenericErrorMessage));
    errors.put(Error.NoUsersFollowedChat, new Feedback(Localisation.getStrings().ErrorAlertMessageTitle, Localisation.getStrings().GroupChatCreateNoFollowingsAlertMessage));
    errors.put(Error.InternalFacebookPlugin, new Feedback(Localisation.getStrings().ErrorAlertMessageTitle, "Could not connect to Facebook!"));
  }

  public static void error(Context context, Error e) {
    Feedback feedback = errors.get(e);

    // A null context skips the dialog but still logs and reports to analytics.
    if(context != null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(feedback.title);
      builder.setMessage(feedback.message);
      builder.setPositiveButton(Localisation.getStrings().OkButton, null);
      // Not cancellable, so only the OK button, whose null listener just dismisses, closes it.
      builder.setCancelable(false);
      
      builder.create().show();
  }

    Log.w(TAG, "Oops an error has been received: " + feedback.title + " | " + feedback.message);
    sendErrorToAnalytics(e);
  }

  private static void sendErrorToAnalytics(Error e) {
    boolean startAppending = false;

    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

    if(stackTrace != null) {
      StringBuilder builder = new StringBuilder();

      for(StackTraceElement element : stackTrace) {

        if(startAppending == false) {
          // Skips leading frames until the first caller outside the stack helpers and
          // ErrorManager, then keeps every frame after it. For example, VMStack,
          // Thread.getStackTrace, sendErrorToAnalytics, error, Caller.onClick gives a trace
          // starting at Caller.onClick.
          if(!element.getClassName().equalsIgnoreCase("dalvik.system.VMStack") &&
              !element.getClassName().equalsIgnoreCase("java.lang.Thread") &&
              !element.getClassName().equalsIgnoreCase(ErrorManager.class.getName())) {
            startAppending = true;
          }
        }

        if(startAppending) {
          builder.append(element.toString());
          builder.append("\n");
        }
      }

      AnalyticsBundle bundle = new AnalyticsBundle();
      bundle.error = e.name();
      bundle.stackTrace = builder.toString();

      Bus.getInstance().fireEvent(Event.Type.ERROR_OCCURRED, bundle);
    }
  }
}
