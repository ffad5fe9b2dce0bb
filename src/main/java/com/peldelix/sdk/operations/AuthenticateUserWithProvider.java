/*
 * Authenticates a user through an external provider by sending the provider's info map as an
 * UPDATE to sessions/<session guid>/providers/<provider>. UserSession moves to verifying before
 * the request and ends verified with the parsed Entity on an HTTP 200 reply, or unidentified on
 * every other path. On success the user guid, a sha1 of salt plus password, and the password are
 * written to the session, and the response data is cached under users/<guid>. Failures record a
 * message and code, which observers can read through getErrorMessage and getErrorCode.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UserSession;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.communication.Cache;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.plugins.utils.AuthPluginUtils;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Log;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateUserWithProvider extends Operation {

    /**
     * Read when the operation is constructed, so the distinct id current at creation time is sent,
     * not the one current at execute time.
     */
    private String analyticsUserId = AnalyticsProvider.getInstance().getDistinctId();

    private String provider;
    private Map<String, String> info;

    public AuthenticateUserWithProvider(String provider, Map<String, String> info) {
        super();
        this.provider = provider;
        this.info = info;
    }

    /**
     * Written only by the two-argument callObserversOnFailure; a success leaves any earlier value
     * in place.
     */
    private String errorMessage;

    /**
     * Every failure raised inside this class passes -1, including a missing session and JSON or
     * parsing errors; other values come from the communication's error code.
     */
    private int errorCode;

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public void execute() {
        // Both a SESSION entity and UserSession.canVerify must hold; otherwise the else branch
        // sets unidentified and fails with code -1.
        if (session.has(Session.Entity.Type.SESSION)
                && UserSession.getInstance().canVerify()) {

            // Set before sending, so UserSession reports an authentication in progress until one
            // of the callbacks replaces the state.
            UserSession.getInstance().update(UserSession.State.verifying);

            PeldelixCommunication communication = new PeldelixCommunication("sessions/"
                    + session.get(Session.Entity.Type.SESSION).getGuid()
                    + "/providers/" + provider);
            communication.setOperation(PeldelixCommunication.Operation.UPDATE);

            /*
             * The request includes:
             * - entity that's about to get authenticated (user)
             * - info (user info)
             */
            try {
                JSONObject infoJSON = new JSONObject();
                // Every entry is copied as a string property of the nested info object.
                for (Map.Entry<String, String> entry : info.entrySet()) {
                    infoJSON.put(entry.getKey(), entry.getValue());
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("entity", "user");
                jsonObject.put("info", infoJSON);
                jsonObject.put("analyticsUserId", analyticsUserId);

                communication.setRequestBody(jsonObject.toString());

                // The external id event fires while the body is being built, before the server has
                // answered.
                if (info.containsKey(AuthPluginUtils.KEY_EXTERNAL_USER_ID)) {
                    Bus.getInstance().fireEvent(Event.Type.USER_EXTERNAL_ID_CHANGED, info.get(AuthPluginUtils.KEY_EXTERNAL_USER_ID));
                }
            } catch (JSONException e) {
                Log.e("Peldelix", e.getMessage(), e);
            }

            communication.setObserver(new CommunicationObserver(false) {
                @Override
                public void onComplete(Communication communication) {
                    // The status comes from the communication's API response code, whereas the
                    // username flow reads a responseCode field from the reply body.
                    if (((PeldelixCommunication) communication).getApiResponseCode() == HttpURLConnection.HTTP_OK) {
                        try {
                            JSONObject dataJSONObject = communication.getResponseBodyAsJSONObject().getJSONObject("data");
                            JSONObject userBasicJSONObject = communication.getResponseBodyAsJSONObject().getJSONObject("data").getJSONObject("user").getJSONObject("data");

                            // The second value is sha1 of salt followed by password, e.g. salt s1
                            // and password p give sha1("s1p"); the password itself is also stored,
                            // and the last argument is null.
                            AuthenticateUserWithProvider.this.session.put(Session.Entity.Type.USER, userBasicJSONObject.getString("guid"), Utilities.sha1(userBasicJSONObject.getString("salt") + userBasicJSONObject.getString("password")), userBasicJSONObject.getString("password"), null);
                            // The whole data object, not just the user part, is cached under
                            // users/<guid> as bytes in the platform default charset.
                            Cache.getInstance().cache("users/" + userBasicJSONObject.getString("guid"), null, dataJSONObject.toString().getBytes());

                            // The first resource built from the full reply becomes the entity
                            // handed to UserSession as verified.
                            Entity entity = new ResourceFactory<>(Entity.class, communication.getResponseBodyAsJSONObject()).get(0);
                            UserSession.getInstance().update(UserSession.State.verified, entity);

                            AuthenticateUserWithProvider.this.callObserversOnSuccess();
                        } catch (JSONException e) {
                            Log.e("Peldelix", e.getMessage(), e);
                            UserSession.getInstance().update(UserSession.State.unidentified);
                            // JSON and parsing errors are handled the same way, both reporting the
                            // exception message with code -1.
                            AuthenticateUserWithProvider.this.callObserversOnFailure(e.getMessage(), -1);
                        } catch (ParsingException e) {
                            Log.e("Peldelix", e.getMessage(), e);
                            UserSession.getInstance().update(UserSession.State.unidentified);
                            AuthenticateUserWithProvider.this.callObserversOnFailure(e.getMessage(), -1);
                        }
                    } else {
                        Log.e("Peldelix", "Communication response code != 200");
                        UserSession.getInstance().update(UserSession.State.unidentified);
                        // Non-200 replies pass the communication's own error message and code to
                        // observers.
                        AuthenticateUserWithProvider.this.callObserversOnFailure(((PeldelixCommunication) communication).getErrorMessage(), ((PeldelixCommunication) communication).getErrorCode());
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    Log.e("Peldelix", "Communication onFailure");
                    UserSession.getInstance().update(UserSession.State.unidentified);
                    AuthenticateUserWithProvider.this.callObserversOnFailure(((PeldelixCommunication) communication).getErrorMessage(), ((PeldelixCommunication) communication).getErrorCode());
                }
            });
            communication.run();
        } else {
            Log.e("Peldelix", "!if(session.has(Session.Entity.Type.SESSION) && UserSession.getInstance().canVerify())");
            UserSession.getInstance().update(UserSession.State.unidentified);
            callObserversOnFailure("Session not available", -1);
        }
    }

    /**
     * The message and code are stored before notifying, so observers that call getErrorMessage or
     * getErrorCode see this failure's values.
     */
    private void callObserversOnFailure(String message, int errorCode) {
        this.errorMessage = message;
        this.errorCode = errorCode;
        callObserversOnFailure();
    }
}
