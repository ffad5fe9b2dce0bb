/*
 * Registers a new account. Once the two password fields match, execute posts the username, email,
 * password and analytics id as a CREATE to users/basic. A 201 reply starts an
 * AuthenticateUserWithUsernameOrEmail operation with the email and password, so a new account ends
 * up logged in, and this operation's result follows that inner login. The caller sets the public
 * fields before execution and can read the last reply from the communication field afterwards.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.util.Log;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateUserWithRegistration extends Operation {

    /**
     * Captured at construction, not at execute time.
     */
    private String analyticsUserId = AnalyticsProvider.getInstance().getDistinctId();

    /**
     * These fields are set by the caller before execute; password must be non-null, since equals
     * is called on it.
     */
    public String username;
    public String email;
    public String password;
    public String passwordRepeated;

    /**
     * Holds the registration reply, or the inner login's communication after a successful login,
     * so callers can inspect the server's answer.
     */
    public Communication communication;

    @Override
    public void execute() {
        // A mismatch fails locally, with no request sent.
        if (!password.equals(passwordRepeated)) {
            callObserversOnFailure();
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("username", username);
                jsonObject.put("email", email);
                jsonObject.put("password", password);
                jsonObject.put("analyticsUserId", analyticsUserId);
            } catch (JSONException e) {
                // ignore
            }

            PeldelixCommunication communication = new PeldelixCommunication("users/basic");
            communication.setOperation(PeldelixCommunication.Operation.CREATE);
            communication.setRequestBody(jsonObject.toString());
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        AuthenticateUserWithRegistration.this.communication = communication;
                        // The status is read from a responseCode field in the reply body, not from
                        // the connection.
                        int responseCode = communication.getResponseBodyAsJSONObject().getInt("responseCode");
                        if (responseCode == HttpURLConnection.HTTP_CREATED) {
                            // The login uses the email, not the username, as its identifier; the
                            // inner operation recognises the email form itself.
                            AuthenticateUserWithUsernameOrEmail usernameOrEmailOperation = new AuthenticateUserWithUsernameOrEmail();
                            usernameOrEmailOperation.usernameOrEmail = AuthenticateUserWithRegistration.this.email;
                            usernameOrEmailOperation.password = AuthenticateUserWithRegistration.this.password;
                            usernameOrEmailOperation.setObserver(new OperationObserver(false) {
                                @Override
                                protected void onSuccess(OperationBase operation) {
                                    // Replaces the stored registration reply with the login's
                                    // communication.
                                    AuthenticateUserWithRegistration.this.communication = ((AuthenticateUserWithUsernameOrEmail) operation).communication;
                                    AuthenticateUserWithRegistration.this.callObserversOnSuccess();
                                }

                                @Override
                                protected void onFailure(OperationBase operation) {
                                    AuthenticateUserWithRegistration.this.callObserversOnFailure();
                                }
                            });
                            // The login is queued through OperationHandler, so this operation's
                            // observers are notified only when the login completes.
                            OperationHandler.getInstance().execute(usernameOrEmailOperation);
                        } else if (responseCode == HttpURLConnection.HTTP_PRECON_FAILED) {
                            // A 412 reply is reported as success without any login; the
                            // communication field then holds that reply for the caller to inspect.
                            AuthenticateUserWithRegistration.this.callObserversOnSuccess();
                        } else {
                            AuthenticateUserWithRegistration.this.callObserversOnFailure();
                        }
                    } catch (JSONException e) {
                        Log.e("Peldelix", e.getMessage(), e);
                        AuthenticateUserWithRegistration.this.callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    AuthenticateUserWithRegistration.this.communication = communication;
                    AuthenticateUserWithRegistration.this.callObserversOnFailure();
                }
            });
            communication.run();
        }
    }
}
