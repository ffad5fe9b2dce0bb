/*
 * Sends Facebook app requests for Peldelix through the Facebook SDK's web requests dialog. Both
 * entry points first try to reuse an existing Facebook session without showing login UI. With an
 * open session they build the dialog on the UI thread. Without one they call Peldelix's login
 * request listener instead and never call the observer. Dialog outcomes become observer calls:
 * cancel, error, or completion with the request id and the list of recipients.
 */
package se.galvolin.ruzzleadventure.peldelix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.plugins.InvitePlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacebookInvitePlugin extends InvitePlugin{

    /**
     * The activity given at construction; it is used for the session lookup, the UI thread and the
     * dialog, even when inviteFriends receives a different Context.
     */
    private Activity activity;

    public FacebookInvitePlugin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isAvailableForDevice(Context context) {
        // Availability depends only on isEnabled(); the context is not consulted.
        return isEnabled();
    }

    @Override
    public void inviteFriends(final Context context, String link, final String message, Bitmap image, final InvitePlugin.InviteFriendsObserver callback) {
        // inviteFriends always sends an empty title and null dialog params.
        final String title = "";
        Bundle params = null;
        // The false argument turns off login UI, so this can only reuse a session that is already
        // available, and it may return null.
        Session session = Session.openActiveSession(activity, false, null);
        if (session != null && session.isOpened()) {
            requestsDialogBuilder(activity, title, message, params, session, callback);
        } else {
            // The listener is the one PeldelixModule sets in setOnLoginRequestHandler. If none is
            // set, nothing happens and the observer is never called.
            Peldelix.OnLoginRequestListener loginRequestListener = Peldelix.getInstance().getOnLoginRequestListener();
            if (loginRequestListener != null) {
                loginRequestListener.onLoginRequest();
            }
        }
    }

    public void showFBRequestDialog(String title,
                                    final String message,
                                    final Map<String, String> data,
                                    InviteFriendsObserver callback) {
        Session session = Session.openActiveSession(activity, false, null);
        if (session != null && session.isOpened()) {
            Bundle params = new Bundle();
            // Each entry becomes a string parameter of the requests dialog; for example {"a": "b"}
            // adds the parameter a=b.
            if(data != null && !data.isEmpty()) {
                for(Map.Entry<String, String> pair : data.entrySet()) {
                    params.putString(pair.getKey(), pair.getValue());
                }
            }

            requestsDialogBuilder(activity, title, message, params, session, callback);
        } else {
            Peldelix.OnLoginRequestListener loginRequestListener = Peldelix.getInstance().getOnLoginRequestListener();
            if (loginRequestListener != null) {
                loginRequestListener.onLoginRequest();
            }
        }
    }

    private void requestsDialogBuilder(final Context context, final String title, final String message, final Bundle params, final Session session, final InviteFriendsObserver callback) {

        // WebDialog is a view and has to be built and shown on the UI thread, while this method
        // may be called from another thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(context, session, params);
                builder.setMessage(message);
                builder.setTitle(title);

                builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        // FacebookOperationCanceledException means the dialog was closed without
                        // sending, so it maps to onCancel; any other error maps to onError.
                        if(error != null) {

                            if(error instanceof FacebookOperationCanceledException) {
                                callback.onCancel();
                            } else {
                                callback.onError(error);
                            }

                        } else {
                            String requestId = null;
                            List<String> requestList = new ArrayList<String>();
                            // The "request" key, matched without regard to case, holds the request
                            // id, and keys starting with "to[", such as to[0] and to[1], hold
                            // recipient ids. Recipients are listed in the order the Bundle's key
                            // set iterates.
                            for (String key : values.keySet()) {
                                if (key.equalsIgnoreCase("request")) {
                                    requestId = values.getString(key);
                                } else if (key.startsWith("to[")) {
                                    requestList.add(values.getString(key));
                                }
                            }

                            // With no request id nothing was sent, so the result is reported as a
                            // cancel even though no error was given.
                            if (requestId != null) {
                                callback.onComplete(requestId, requestList);
                            } else {
                                callback.onCancel();
                            }
                        }
                    }
                });

                WebDialog dialog = builder.build();
                dialog.show();

            }
        });
    }

}
