/*
 * Logs a user in with a username or email in two requests. A READ on usersalt fetches the
 * account's salt, then an UPDATE on the current session sends sha1 of the password plus salt,
 * signed by the session. UserSession moves to verifying at the start and ends verified with the
 * parsed Entity on success, or unidentified on the other paths. On success the user guid and the
 * hash go into the session and the reply data is cached under users/<guid>. The caller sets
 * usernameOrEmail and password before execute and can read the public communication field
 * afterwards.
 */
package com.peldelix.sdk.operations;

import android.util.Patterns;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UserSession;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.communication.Cache;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Log;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateUserWithUsernameOrEmail extends Operation {

    /**
     * Captured at construction, so the id sent in the session update is the one current when the
     * operation was created.
     */
    private String analyticsUserId = AnalyticsProvider.getInstance().getDistinctId();

    public String usernameOrEmail;
    public String password;

    /**
     * Written by the salt callback and read by the nested session callback, which is only created
     * after the salt has been stored.
     */
    private String salt;
    /**
     * Decided once in execute and reused for both request bodies, so both requests use the same
     * key, email or username.
     */
    private boolean isEmail = false;

    public Communication communication;

    @Override
    public void execute() {
        // Both a SESSION entity and UserSession.canVerify must hold; otherwise the final else
        // marks the user unidentified and fails.
        if (session.has(Session.Entity.Type.SESSION)
                && UserSession.getInstance().canVerify()) {

            UserSession.getInstance().update(UserSession.State.verifying);

            isEmail = Patterns.EMAIL_ADDRESS.matcher(usernameOrEmail).matches();

            PeldelixCommunication communication = new PeldelixCommunication("usersalt");
            communication.setOperation(PeldelixCommunication.Operation.READ);
            // JSONObject.quote escapes the value, so a name that contains a quote still produces
            // valid JSON.
            communication.setRequestBody(isEmail ? "{\"email\":" + JSONObject.quote(usernameOrEmail) + "}" : "{\"username\":" + JSONObject.quote(usernameOrEmail) + "}");
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        if (communication.getResponseBodyAsJSONObject().getInt("responseCode") == HttpURLConnection.HTTP_OK) {
                            // getString throws JSONException when the salt is missing, which sends
                            // the flow to the outer catch and a failure.
                            salt = communication.getResponseBodyAsJSONObject().getJSONObject("data").getString("salt");
                            PeldelixCommunication sessionCommunication = new PeldelixCommunication("sessions/"
                                    + AuthenticateUserWithUsernameOrEmail.this.session.get(Session.Entity.Type.SESSION).getGuid());
                            sessionCommunication.setOperation(PeldelixCommunication.Operation.UPDATE);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("entity", "user");
                            jsonObject.put(isEmail ? "email" : "username", usernameOrEmail);
                            // The hash takes the password first and the salt second, e.g. password
                            // p and salt s1 give sha1("ps1"), the reverse of the salt-first hash
                            // in the provider flow.
                            jsonObject.put("signature", AuthenticateUserWithUsernameOrEmail.this.session.signString(Utilities.sha1(password + salt)));
                            jsonObject.put("analyticsUserId", analyticsUserId);
                            sessionCommunication.setRequestBody(jsonObject.toString());
                            sessionCommunication.setObserver(new CommunicationObserver(false) {
                                @Override
                                protected void onComplete(Communication communication) {
                                    try {
                                        // Stored before the status check, so callers can read the
                                        // login reply in every outcome, failures included.
                                        AuthenticateUserWithUsernameOrEmail.this.communication = communication;
                                        if (communication.getResponseBodyAsJSONObject().getInt("responseCode") == HttpURLConnection.HTTP_OK) {
                                            JSONObject dataJSONObject = communication.getResponseBodyAsJSONObject().getJSONObject("data");
                                            JSONObject userBasicJSONObject = communication.getResponseBodyAsJSONObject().getJSONObject("data").getJSONObject("user").getJSONObject("data");
                                            // The session entry holds the same hash that was
                                            // signed, not the raw password.
                                            AuthenticateUserWithUsernameOrEmail.this.session.put(Session.Entity.Type.USER, userBasicJSONObject.getString("guid"), Utilities.sha1(password + salt));
                                            Cache.getInstance().cache("users/" + userBasicJSONObject.getString("guid"), null, dataJSONObject.toString().getBytes());
                                            // Parsing errors from ResourceFactory raise
                                            // ParsingException and are handled alongside the JSON
                                            // errors below.
                                            Entity entity = new ResourceFactory<>(Entity.class, communication.getResponseBodyAsJSONObject()).get(0);
                                            UserSession.getInstance().update(UserSession.State.verified, entity);
                                            AuthenticateUserWithUsernameOrEmail.this.callObserversOnSuccess();
                                        } else if (communication.getResponseBodyAsJSONObject().getInt("responseCode") == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                            // Refused credentials: the caller reads the server's message from the communication
                                            UserSession.getInstance().update(UserSession.State.unidentified);
                                            AuthenticateUserWithUsernameOrEmail.this.callObserversOnFailure();
                                        } else {
                                            UserSession.getInstance().update(UserSession.State.unidentified);
                                            AuthenticateUserWithUsernameOrEmail.this.callObserversOnFailure();
                                        }
                                    } catch (JSONException e) {
                                        Log.e("Peldelix", e.getMessage(), e);
                                        UserSession.getInstance().update(UserSession.State.unidentified);
                                        AuthenticateUserWithUsernameOrEmail.this.callObserversOnFailure();
                                    } catch (ParsingException e) {
                                        Log.e("Peldelix", e.getMessage(), e);
                                        UserSession.getInstance().update(UserSession.State.unidentified);
                                        AuthenticateUserWithUsernameOrEmail.this.callObserversOnFailure();
                                    }
                                }

                                @Override
                                protected void onFailure(Communication communication) {
                                    UserSession.getInstance().update(UserSession.State.unidentified);
                                    AuthenticateUserWithUsernameOrEmail.this.callObserversOnFailure();
                                }
                            });
                            sessionCommunication.run();
                        } else {
                            // A 401 or 412 from the salt lookup ends the flow without sending the
                            // login request.
                            if ((communication.getResponseBodyAsJSONObject().getInt("responseCode") == HttpURLConnection.HTTP_UNAUTHORIZED)
                                    || (communication.getResponseBodyAsJSONObject().getInt("responseCode") == HttpURLConnection.HTTP_PRECON_FAILED)) {

                                UserSession.getInstance().update(UserSession.State.unidentified);

                                // the salt communication is kept so the caller can read the error it carries
                                AuthenticateUserWithUsernameOrEmail.this.communication = communication;

                                // 401 and 412 are reported as success
                                AuthenticateUserWithUsernameOrEmail.this.callObserversOnSuccess();
                            } else {
                                // Any other status from the salt lookup fails without storing the
                                // communication.
                                UserSession.getInstance().update(UserSession.State.unidentified);
                                AuthenticateUserWithUsernameOrEmail.this.callObserversOnFailure();
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("Peldelix", e.getMessage(), e);
                        UserSession.getInstance().update(UserSession.State.unidentified);
                        AuthenticateUserWithUsernameOrEmail.this.callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    // A transport failure of the salt request does not update the communication
                    // field.
                    UserSession.getInstance().update(UserSession.State.unidentified);
                    AuthenticateUserWithUsernameOrEmail.this.callObserversOnFailure();
                }
            });
            communication.run();
        } else {
            // Reached when there is no session or canVerify is false; no request is sent.
            UserSession.getInstance().update(UserSession.State.unidentified);
            callObserversOnFailure();
        }
    }
}
