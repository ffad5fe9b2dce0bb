/*
 * Holds the process-wide user session: its state, the verified user entity, and per-provider
 * authentication info persisted to the cache. update sets state and user and notifies registered
 * observers in registration order, skipping null entries. Moving to unidentified, directly or
 * because Session's user entity becomes null, wipes the auth info in memory and in the cache.
 * restore rebuilds a verified session from cached user data and the cached auth map, which is
 * stored as one Java-serialized map rewritten in full on each save.
 */
package com.peldelix.sdk;

import android.text.TextUtils;

import com.peldelix.sdk.communication.Cache;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.plugins.utils.AuthPluginUtils;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserSession {

    private final static String LOG = UserSession.class.getCanonicalName();
    private static final String AUTHENTICATION_CACHE_URI = "users.local";
    private static final UserSession instance = new UserSession();

    private List<UserSessionObserver> userSessionObservers = new ArrayList<>();
    /**
     * Provider key to that provider's auth key-value map; written to the cache on every save and
     * replaced outright by restoreAuthenticationInfo.
     */
    private Map<String, Map<String, String>> authenticationInfo = new HashMap<>();
    
    private Entity user;
    private State state = State.unidentified;

    public static synchronized UserSession getInstance() {
        return instance;
    }

    /**
     * When Session's user entity is removed, the session drops to unidentified, which also wipes
     * stored auth info.
     */
    protected UserSession() {
        Session.addEntityChangedObserver(new EntityChangedObserver(true) {
            protected void onEntityChanged(Session.Entity.Type type, Session.Entity previousEntity, Session.Entity currentEntity) {
                if (type == Session.Entity.Type.USER && currentEntity == null) {
                    UserSession.this.update(State.unidentified);
                }
            }
        });
    }

    public State getState() {
        return state;
    }

    public Entity getUser() {
        return user;
    }

    public boolean canClean() {
        return state == State.verified;
    }

    /**
     * Refused only while a verify or clean is in progress; allowed from unidentified or verified.
     */
    public boolean canVerify() {
        return state != State.cleaning && state != State.verifying;
    }

    public void addUserSessionObserver(UserSessionObserver userSessionObserver) {
        userSessionObservers.add(userSessionObserver);
    }

    public void removeUserSessionObserver(UserSessionObserver userSessionObserver) {
        userSessionObservers.remove(userSessionObserver);
    }

    /**
     * Every call notifies observers, even if nothing changed; moving to unidentified deletes auth
     * info before observers run.
     */
    public synchronized void update(State state, Entity user) {
        this.state = state;
        this.user = user;
        if (state == State.unidentified) {
            deleteAuthenticationInfo();
        }
        notifyAllObservers();
    }

    /**
     * Passes null, so the user is cleared; after update(State.verifying), getUser() returns null.
     */
    public synchronized void update(State state) {
        update(state, null);
    }

    private void notifyAllObservers() {
        for (UserSessionObserver userSessionObserver : userSessionObservers) {
            if (userSessionObserver != null) {
                userSessionObserver.onUserSessionUpdated(this);
            }
        }
    }

    /**
     * The cached user JSON is wrapped as data plus a users/ uri so ResourceFactory can parse it
     * like a response, and the first entity is taken. Any exception is printed and swallowed
     * rather than passed to the caller.
     */
    protected void restore() {
        try {
            Session session = Session.getInstance();
            if (session.has(Session.Entity.Type.USER)) {
                // wrap the cached user data in a response-like JSON object
                Cache cache = Cache.getInstance();
                byte[] userData = cache.retrieve("users/" + session.get(Session.Entity.Type.USER), null);
                String jsonData = new String(userData);
                JSONObject fakeJson = new JSONObject();
                fakeJson.put("data", new JSONObject(jsonData));
                fakeJson.put("uri", "users/" + session.get(Session.Entity.Type.USER));
                ResourceFactory<Entity> entityResourceFactory = new ResourceFactory<>(Entity.class, fakeJson);
                Entity user = entityResourceFactory.get(0);

                // Reloaded before update, so observers notified there already see the auth info.
                restoreAuthenticationInfo();
                update(State.verified, user);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Overwrites any earlier entry for the provider, then rewrites the whole map to the cache.
     */
    protected synchronized void saveAuthenticationInfoForProvider(String authProviderKey, Map<String, String> authInfo) {
        authenticationInfo.put(authProviderKey, authInfo);
        Cache.getInstance().cache(AUTHENTICATION_CACHE_URI, null, serializeAuthenticationInfoToByteArray(authenticationInfo));
        Log.d(LOG, "Added authentication info for provider " + authProviderKey);
    }

    /**
     * Matches if either the user id or the access token equals the saved one; TextUtils.equals
     * counts two nulls as equal, so two maps both lacking a user id match.
     */
    protected synchronized boolean hasAuthenticationInfoForProvider(String authProviderKey, Map<String, String> authInfo) {
        boolean hasAuthInfo = false;
        if (authenticationInfo.get(authProviderKey) != null) {
            Map<String, String> savedAuthInfo = authenticationInfo.get(authProviderKey);
            hasAuthInfo = TextUtils.equals(savedAuthInfo.get(AuthPluginUtils.KEY_USER_ID), authInfo.get(AuthPluginUtils.KEY_USER_ID))
                    || TextUtils.equals(savedAuthInfo.get(AuthPluginUtils.KEY_ACCESS_TOKEN), authInfo.get(AuthPluginUtils.KEY_ACCESS_TOKEN));
        }
        Log.d(LOG, "Authentication info " + (hasAuthInfo ? "found" : "not found") + " for provider " + authProviderKey);
        return hasAuthInfo;
    }

    protected synchronized void restoreAuthenticationInfo() {
        authenticationInfo = deserializeAuthenticationInfoFromByteArray(Cache.getInstance().retrieve(AUTHENTICATION_CACHE_URI, null));
        Log.d(LOG, "Authentication info restored");
    }

    protected synchronized void deleteAuthenticationInfo() {
        authenticationInfo.clear();
        Cache.getInstance().purge(AUTHENTICATION_CACHE_URI, null);
        Log.d(LOG, "Authentication info deleted");
    }

    public enum State {
        unidentified,
        verifying,
        verified,
        cleaning;
    }

    public interface UserSessionObserver {

        void onUserSessionUpdated(UserSession userSession);
    }

    /**
     * The ObjectOutputStream is closed before toByteArray so its buffered data reaches bos; an
     * IOException yields null.
     */
    private static byte[] serializeAuthenticationInfoToByteArray(Map<String, Map<String, String>> authInfo) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(bos);
            objectOutputStream.writeObject(authInfo);
            objectOutputStream.close();
            bos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Any read, class or cast failure yields an empty HashMap; the inner map types are not
     * checked.
     */
    private static Map<String, Map<String, String>> deserializeAuthenticationInfoFromByteArray(byte[] bytes) {
        Map<String, Map<String, String>> authInfo;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream objectInputStream = new ObjectInputStream(bis);
            authInfo = (Map<String, Map<String, String>>) objectInputStream.readObject();
            objectInputStream.close();
            bis.close();
        } catch (ClassNotFoundException | ClassCastException | IOException e) {
            authInfo = new HashMap<>();
        }
        return authInfo;

    }
}
