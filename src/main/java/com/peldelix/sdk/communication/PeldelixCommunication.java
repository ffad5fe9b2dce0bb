/*
 * Specialises the generic request for the Peldelix API. It builds the URL from Peldelix.API plus
 * the uri, adds client and language headers, and maps the operation to an HTTP method.
 * communicate() first checks that the Session holds every required entity and signs the request.
 * It then makes up to two attempts, inspecting the HTTP status and the JSON "responseCode".
 * Session rejections trigger Peldelix.onInvalidSession() and a re-signed retry; other API errors
 * are kept in errorCode/errorMessage.
 */
package com.peldelix.sdk.communication;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A success needs an HTTP 200/201 whose JSON answer is not a session rejection. Its "responseCode"
 * may still be an API error, which callers read from the answer.
 */
public class PeldelixCommunication extends Communication {

	public enum Operation {
		CREATE, READ, UPDATE, DELETE
	}

	/**
	 * The loop runs i = 0 and 1, so there are at most two network attempts per communicate() call.
	 */
	private static final int MAXIMUM_RETRIES = 1;
	private static Session session = Session.getInstance();

	private String uri;
	private Operation operation;

	private Session.Entity.Type[] sessionRequirements;

	private int apiResponseCode;
	private int errorCode;
	private String errorMessage;

	public String getOperation() {
		return operation.toString().toLowerCase(Locale.ENGLISH);
	}

	public Session.Entity.Type[] getSessionRequirements() {
		return this.sessionRequirements;
	}

	public String getUrl() {
		return Peldelix.API + this.getUri();
	}

	public String getUri() {
		return this.uri;
	}

	public int getApiResponseCode() {
		return this.apiResponseCode;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
		// Only READ maps to GET, so only READ requests can be served by tryCache; all others are
		// POSTed.
		this.setMethod((operation == Operation.READ) ? Method.GET : Method.POST);
		this.setHeader("Operation", operation.toString().toLowerCase(Locale.ENGLISH));
	}

	public void setSessionRequirements(Session.Entity.Type[] sessionRequirements) {
		this.sessionRequirements = sessionRequirements;
	}

	public PeldelixCommunication() {
		this(null);
	}

	public PeldelixCommunication(String uri) {
		this.uri = uri;
		this.setHeader("CLIENT", "Android " + Peldelix.VERSION);
		this.setHeader("LANGUAGES", Localisation.getUserLanguageCode() + "|" + Localisation.getDeviceLanguageCode());
		this.setOperation(Operation.READ);
	}

	/**
	 * Empty by default. It is called with the missing types before they are checked again, so an
	 * override that fills the session synchronously lets the request go ahead.
	 */
	protected void onMissingSessionRequirements(ArrayList<Session.Entity.Type> entitiesRequired) {

	}

	public boolean communicate() {
		boolean success = false;

		if (sessionRequirements != null) {
			ArrayList<Session.Entity.Type> missingEntities = new ArrayList<Session.Entity.Type>();

			for (Session.Entity.Type type : sessionRequirements) {
				if (session.has(type) == false) {
					missingEntities.add(type);
				}
			}

			if (missingEntities.size() > 0) {
				onMissingSessionRequirements(missingEntities);
			}

			// Rechecks after the hook; if any requirement is still absent, the request fails
			// without touching the network.
			for (Session.Entity.Type type : sessionRequirements) {
				if (session.has(type) == false) {
					return success;
				}
			}
		}

		session.signCommunication(this);

		for (int i = 0; i <= MAXIMUM_RETRIES; i++) {
			if (super.communicate()) {
				try {
					// A non-200/201 HTTP status uses up an attempt. After the second one the
					// method returns false.
					if (this.responseCode != HttpURLConnection.HTTP_OK && this.responseCode != HttpURLConnection.HTTP_CREATED) {
						Log.w(tag, "Peldelix API server response code was not OK, retry " + (i + 1));
						continue;
					}

					try {
						JSONObject response = this.getResponseBodyAsJSONObject();
						Log.v(tag, response.toString(4));

						this.apiResponseCode = response.getInt("responseCode");
					} catch (NullPointerException e) {
						// A null body (nothing read) makes new String(null) throw here. The loop
						// ends with success still false and no further attempts.
						break;
					}

					if (this.apiResponseCode != HttpURLConnection.HTTP_OK && this.apiResponseCode != HttpURLConnection.HTTP_CREATED) {
						this.errorCode = this.getResponseBodyAsJSONObject().getJSONObject("data").getInt("errorCode");
						this.errorMessage = this.getResponseBodyAsJSONObject().getJSONObject("data").getString("errorMsg");

						// Integer division keeps the thousands digit: 5012/1000 = 5 is a session
						// rejection and retried, while 2004/1000 = 2 falls through as a successful
						// call carrying an API error.
						if (errorCode / 1000 == 1 || errorCode / 1000 == 5 || errorCode / 1000 == 8) {
							Log.w(tag, "Peldelix API did not accept our session, creating a new session and retrying");
							Peldelix.getInstance().onInvalidSession();
							Session.getInstance().signCommunication(this);
							continue;
						}
					}

					success = true; // HTTP response is OK and no session error
					break;
				} catch (JSONException e) {
					Log.w(tag, e.getClass().getSimpleName(), e);
					Log.v(tag, this.getResponseBodyAsString());
					continue;
				}
			}
		}

		return success;
	}

	/**
	 * Adds the API-level check, so an HTTP 200 wrapping an API error or a 201 is never cached.
	 */
	protected boolean shouldCache() {
		return super.shouldCache() && this.apiResponseCode == HttpURLConnection.HTTP_OK;
	}
}
