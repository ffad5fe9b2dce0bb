/*
 * Holds the Peldelix instance and the activity captured at init, and wires Peldelix listeners to
 * native callbacks. init has to run before the lifecycle and call-through methods, because it sets
 * the fields they use. Booleans cross to native as ints, 1 for true and 0 for false. The Facebook
 * invite plugin is created here, registered under "facebook", and also used directly by
 * showFBRequestDialog.
 */
package se.galvolin.ruzzleadventure.module;

import android.app.Activity;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.plugins.InvitePlugin;
import com.peldelix.sdk.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.galvolin.ruzzleadventure.Module;
import se.galvolin.ruzzleadventure.peldelix.FacebookInvitePlugin;

/**
 * Connects Peldelix to the native game. Calls from native go straight to Peldelix, and Peldelix
 * events return through the native methods below.
 */
public class PeldelixModule extends Module {
    private static final String TAG = "PeldelixModule";

    /**
     * Null until init runs.
     */
    private Peldelix peldelix;
    /**
     * Captured once at init from the bridge. If the bridge's activity changes later, this field
     * still refers to the one captured then.
     */
    private Activity currentActivity;

    private FacebookInvitePlugin facebookInvitePlugin;

    @Override
    public void init() {
        Log.d(TAG, "init");

        currentActivity = getBridge().getCurrentActivity();
        peldelix = Peldelix.getInstance(currentActivity.getApplicationContext());

        facebookInvitePlugin = new FacebookInvitePlugin(currentActivity);
        peldelix.registerPlugin("facebook", facebookInvitePlugin);

        // A profile request is answered by opening the social bar's profile view, with the user id
        // passed under the key "userId"; the listener then returns false to Peldelix.
        peldelix.setOnOpenProfileListener(new Peldelix.OnOpenProfileListener() {
            @Override
            public boolean onOpenProfile(String userId) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("userId", userId);
                peldelix.openSocialBarView(Peldelix.VIEW_PROFILE, data);
                return false;
            }
        });


        peldelix.setOnNotificationsChangedListener(new Peldelix.OnNotificationsChangedListener() {
            @Override
            public void onNotificationsChanged(int unreadNotifications, int readNotifications) {
                Log.d(TAG, "onNotificationsChanged: " + unreadNotifications + ", " + readNotifications);
                nativeOnNotificationsChangedHandler(unreadNotifications, readNotifications);
            }
        });

        peldelix.setOnGameAuthenticationListener(new Peldelix.OnGameAuthenticationListener() {
            @Override
            public void onGameAuthenticated() {
                Log.d(TAG, "onGameAuthenticated");
                // The authentication state is read back from Peldelix rather than assumed, and
                // sent to native as 1 or 0.
                nativeOnGameAuthenticatedHandler(peldelix.isGameAuthenticated() ? 1 : 0);
            }
        });

        peldelix.setOnLayerStateChangedListener(new Peldelix.OnLayerStateChangedListener() {
            @Override
            public void onLayerStateChanged(int type, int state) {
                Log.d(TAG, "onLayerStateChanged: " + type + ", " + state);
                // Only state 1 reaches native, as a layer-close call; every other state is only
                // logged.
                if (state == 1) {
                    nativeOnLayerClose();
                }
            }
        });
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // The layer is attached on every resume, before Peldelix receives the intent.
        peldelix.addLayerToActivity(currentActivity);
        peldelix.onResume(currentActivity.getIntent());
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        peldelix.onPause();
    }

    public void authenticateGame(String gameHash) {
        Log.d(TAG, "authenticateGame");
        peldelix.authenticateGame(gameHash);
    }

    public void setLanguage(String language) {
        Log.d(TAG, "setLanguage: " + language);
        peldelix.setLanguage(language);
    }

    public int handleBackButtonPressed() {
        Log.d(TAG, "handleBackButtonPressed");
        // Peldelix's boolean result goes to native as 1 or 0.
        return peldelix.handleBackButtonPressed() ? 1 : 0;
    }

    public void openSocialBarView(int tab, HashMap<String, String> data) {
        Log.d(TAG, "openSocialBarView" + tab);
        peldelix.openSocialBarView(tab, data);
    }

    public void openSocialBarView(int tab) {
        Log.d(TAG, "openSocialBarView" + tab);
        peldelix.openSocialBarView(tab);
    }

    public void closeSocialBarView() {
        Log.d(TAG, "closeSocialBarView");
        peldelix.closeSocialBarView();
    }

    public int isUserAuthenticated() {
        // isUserAuthenticated is queried twice, once for the log line and once for the returned
        // value.
        Log.d(TAG, "isUserAuthenticated: " + peldelix.isUserAuthenticated());
        return peldelix.isUserAuthenticated() ? 1 : 0;
    }

    /**
     * This is where the module gives Peldelix the login request listener. FacebookInvitePlugin
     * fetches that listener from Peldelix and calls it when no Facebook session is open, and
     * native receives it as nativeLoginRequestHandler.
     */
    public void setOnLoginRequestHandler() {
        Log.d(TAG, "setOnLoginRequestHandler");
        peldelix.setOnLoginRequestListener(new Peldelix.OnLoginRequestListener() {
            @Override
            public void onLoginRequest() {
                Log.d(TAG, "setOnLoginRequestListener");
                nativeLoginRequestHandler();
            }
        });
    }

    /**
     * Success and failure reach native through separate callbacks, and the exception itself is not
     * passed on.
     */
    public void verifyUserIdentity(HashMap<String, String> identityData, String facebookId) {
        Log.d(TAG, "verifyUserIdentity");
        AuthPlugin.VerifyIdentityObserver callback = new AuthPlugin.VerifyIdentityObserver() {
            @Override
            public void onComplete() {
                Log.d(TAG, "verifyUserIdentityComplete");
                nativeOnVerifyUserSuccess();
            }

            @Override
            public void onError(Exception error) {
                Log.d(TAG, "verifyUserIdentityError");
                nativeOnVerifyUserFailure();
            }
        };
        // The Peldelix call takes facebookId first and the identity data second, the reverse of
        // this method's parameters.
        peldelix.verifyUserIdentity(facebookId, identityData, callback);
    }

    public void clearUserIdentity(String facebookId) {
        Log.d(TAG, "clearUserIdentity");
        // The identity data is passed as null. Completion is only logged, and native gets no
        // callback.
        peldelix.clearUserIdentity(facebookId, null, new AuthPlugin.ClearIdentityObserver() {
            @Override
            public void onComplete() {
                Log.d(TAG, "clearUserIdentityComplete");
            }
        });
    }

    public void showFBRequestDialog(String message, String title, HashMap<String, String> data) {
        Log.d(TAG, "showFBRequestDialog");
        // The plugin takes the title before the message, the reverse of this method's parameters,
        // so they are swapped in this call.
        facebookInvitePlugin.showFBRequestDialog(title, message, data, new InvitePlugin.InviteFriendsObserver() {
            @Override
            public void onError(Exception error) {
                // Error and cancel both report 0 with a null result string.
                nativeOnFBRequestDialogResult(0, null);
            }

            @Override
            public void onCancel() {
                nativeOnFBRequestDialogResult(0, null);
            }

            @Override
            public void onComplete(String requestId, List<String> requestList) {
                // Builds a query-string style result; for example request id 123 with recipients 7
                // and 8 gives "request=123&to[]=7&to[]=8".
                String result = "request=" + requestId;
                for (String recipient : requestList) {
                    result += "&to[]=" + recipient;
                }
                nativeOnFBRequestDialogResult(1, result);
            }

            @Override
            public void onClicked() {

            }
        });
    }

    /**
     * Success flags passed through these entry points use the same 1 or 0 convention as the return
     * values above.
     */
    private native void nativeOnNotificationsChangedHandler(int unreadNotifications, int readNotifications);
    private native void nativeOnGameAuthenticatedHandler(int success);
    private native void nativeLoginRequestHandler();
    private native void nativeOnVerifyUserSuccess();
    private native void nativeOnVerifyUserFailure();
    private native void nativeOnFBRequestDialogResult(int success, String result);
    private native void nativeOnLayerClose();

}
