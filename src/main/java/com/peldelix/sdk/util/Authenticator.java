/*
 * Makes sure a logged-in user exists before running a callback. ensureAuthenticatedUser runs the
 * callback at once if the session holds a user; otherwise it stores the callback with a timestamp
 * and asks for a login, through the app's listener or a default Authenticate view. A session
 * observer registered in the constructor calls tryToCallAuthenticatedUserCallback when a user
 * entity appears. The stored callback then runs only within 60 seconds of the request.
 * getInstance(Context) must have run before getInstance() returns non-null, and the observer
 * relies on that.
 */
package com.peldelix.sdk.util;

import android.content.Context;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.content.Authenticate;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.strings.Localisation;

public class Authenticator {

	public static interface OnAuthenticatedUserCallback {
		void onAuthenticatedUser();
	}

	private static final String LOG = Authenticator.class.getCanonicalName();

	/**
	 * In milliseconds, so a pending callback stays valid for one minute after the login request.
	 */
	private static final long LOGIN_REQUEST_ALLOWED_DELAY = 60000;

	private static Authenticator singleton;
	private OnAuthenticatedUserCallback onAuthenticatedUserCallback;
	private long loginRequestTimestamp = 0;
	private Context applicationContext;
	private Peldelix.OnLoginRequestListener onLoginRequestListener;

	/** Имплементация singleton-класа **/
	public static Authenticator getInstance(Context context) {
		// Only the first call's context is kept; contexts passed later are ignored.
		if (singleton == null)
			singleton = new Authenticator(context);
		return singleton;
	}

	public static Authenticator getInstance() {
		return singleton;
	}

	private Authenticator(Context context){
		applicationContext = context.getApplicationContext();
		Session.addEntityChangedObserver(new EntityChangedObserver(true) {

			@Override
			protected void onEntityChanged(Session.Entity.Type type, Session.Entity oldEntity, Session.Entity newEntity) {
				if(type == Session.Entity.Type.USER && newEntity != null){
					Authenticator.getInstance().tryToCallAuthenticatedUserCallback();
				}
			}

		});
	}

	/** Функция, которая позволяет установить функцию, которая будет вызываться, когда нужно вызвать быстрый вход в приложение **/
	public void setOnLoginRequestListener(Peldelix.OnLoginRequestListener onLoginRequestListener) {
		Log.v(LOG, "New OnLoginRequestListener registered.");
		this.onLoginRequestListener = onLoginRequestListener;
	}

	public Peldelix.OnLoginRequestListener getOnLoginRequestListener() {
		return onLoginRequestListener;
	}

	public void tryToCallAuthenticatedUserCallback() {
		if (onAuthenticatedUserCallback != null) {
			// Example: a request at 1,000,000 ms and a user arriving at 1,059,999 runs the
			// callback; arriving at 1,060,001 logs that it expired. The callback is not cleared,
			// so another user change inside the window runs it again.
			if(loginRequestTimestamp + LOGIN_REQUEST_ALLOWED_DELAY >= System
					.currentTimeMillis()) {
				Log.v(LOG, "Running authenticated user callback.");
				onAuthenticatedUserCallback.onAuthenticatedUser();
			} else {
				Log.d(LOG, "Authenticated user callback expires.");
			}
		} else {
			Log.d(LOG, "No authenticated user callback registered.");
		}
	}

	public void ensureAuthenticatedUser(OnAuthenticatedUserCallback 
			onAuthenticatedUserCallback){
		Log.v(LOG, "An authenticated user is requested.");
		if(!Session.getInstance().has(Session.Entity.Type.USER)){
			// Only one pending callback is held, and a newer request replaces an older one.
			this.onAuthenticatedUserCallback = onAuthenticatedUserCallback;
			loginRequestTimestamp = System.currentTimeMillis();
			if(onLoginRequestListener != null){
				Log.d(LOG, "A custom login request was fired.");
				onLoginRequestListener.onLoginRequest();
			} else {
				Log.d(LOG, "Default FloatingScreen prompted.");
				Peldelix.getController().showContentView(new Authenticate(applicationContext, Localisation.getStrings().LogInTitle));
			}
		} else {
			Log.v(LOG, "An authenticated user was found in the session.");
			// A null callback is accepted and simply skipped when a user is already present.
			if(onAuthenticatedUserCallback != null){
				onAuthenticatedUserCallback.onAuthenticatedUser();
			}
		}
	}

}
