package com.peldelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.AuthenticateGame;
import com.peldelix.sdk.util.Log;
import com.peldelix.sdk.util.TransferableLock;

import java.util.ArrayList;
import java.util.EnumMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the API credentials, the SESSION, GAME and USER entities with their guid and secret, and
 * signs requests with them. The entities are stored in SharedPreferences, so they survive a
 * restart.
 *
 * Wire format (the API server checks it):
 * - A session is made by CREATE "sessions" without a body. The answer (201) holds
 *   data.session = {"uri": "sessions/<guid>", "data": {"guid": "<guid>", "secret": "<secret>"}}.
 * - Every request carries three headers; an entity that is absent gives an empty value:
 *     SESSION:   the SESSION guid
 *     USER:      the USER guid
 *     SIGNATURE: signString(operation + uri + body + userSecret)
 *   where operation is the lowercase Operation header, uri the part of the URL after Peldelix.API
 *   and body the request body ("" when there is none).
 * - signString(s) = Utilities.sha1(s + sessionSecret), "" standing for a missing session.
 * - AuthenticateGame binds the game to the session (signature = signString(gameSecret)). A user
 *   signs in through the AuthenticateUserWith* operations and from then on is known by the USER
 *   header, whose signature proves the user secret, so a new session keeps the user.
 */
public class Session {

    public static class Entity {

        public enum Type {
            SESSION, GAME, USER
        }

        private String guid;
        private String secret;
        private String password;
        private String extra;

        private Entity(String guid, String secret, String password, String extra) {
            this.guid = guid;
            this.secret = secret;
            this.password = password;
            this.extra = extra;
        }

        public String getGuid() {
            return guid;
        }

        public String getSecret() {
            return secret;
        }

        /**
         * The guid, so that "users/" + entity gives the user's uri.
         */
        @Override
        public String toString() {
            return guid;
        }
    }

    private static final String PREFERENCES_NAME = "PeldelixSession";

    private static Session singleton;
    private static final ArrayList<EntityChangedObserver> observers = new ArrayList<EntityChangedObserver>();

    private final SharedPreferences preferences;
    private final EnumMap<Entity.Type, Entity> entities = new EnumMap<Entity.Type, Entity>(Entity.Type.class);

    /**
     * Held while a session is cleared or made. ensureSession hands it to the thread that makes the
     * session; has, get, ensureGame and signCommunication wait for it, so they see a complete
     * session.
     */
    private final TransferableLock lock = new TransferableLock();

    /**
     * Only the first call creates the instance; later calls ignore the context.
     */
    public static Session getInstance(Context context) {
        if (singleton == null) {
            singleton = new Session(context.getApplicationContext());
        }
        return singleton;
    }

    /**
     * Returns null until getInstance(Context) has run.
     */
    public static Session getInstance() {
        return singleton;
    }

    private Session(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        for (Entity.Type type : Entity.Type.values()) {
            String guid = preferences.getString(type + ".guid", null);
            if (guid != null) {
                entities.put(type, new Entity(guid, preferences.getString(type + ".secret", null), preferences.getString(type + ".password", null), preferences.getString(type + ".extra", null)));
            }
        }
    }

    /**
     * Observers are held strongly until removed.
     */
    public static void addEntityChangedObserver(EntityChangedObserver observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    public static void removeOnEntityChangedObserver(EntityChangedObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * Observers are told over a copy of the list, so one may remove itself in its callback.
     */
    private static void notifyObservers(Entity.Type type, Entity oldEntity, Entity newEntity) {
        ArrayList<EntityChangedObserver> copy;
        synchronized (observers) {
            copy = new ArrayList<EntityChangedObserver>(observers);
        }
        for (EntityChangedObserver observer : copy) {
            observer.callOnEntityChanged(type, oldEntity, newEntity);
        }
    }

    public TransferableLock getLock() {
        return lock;
    }

    public boolean has(Entity.Type type) {
        return get(type) != null;
    }

    /**
     * Returns null when the entity is absent.
     */
    public Entity get(Entity.Type type) {
        lock.lock("get");
        try {
            synchronized (entities) {
                return entities.get(type);
            }
        } finally {
            lock.unlock("get");
        }
    }

    public void put(Entity.Type type, String guid, String secret) {
        put(type, guid, secret, null, null);
    }

    /**
     * Observers are told even when the entity is put again unchanged.
     */
    public void put(Entity.Type type, String guid, String secret, String password, String extra) {
        Entity newEntity = new Entity(guid, secret, password, extra);
        Entity oldEntity;
        synchronized (entities) {
            oldEntity = entities.put(type, newEntity);
            preferences.edit()
                    .putString(type + ".guid", guid)
                    .putString(type + ".secret", secret)
                    .putString(type + ".password", password)
                    .putString(type + ".extra", extra)
                    .apply();
        }
        notifyObservers(type, oldEntity, newEntity);
    }

    /**
     * Observers get a null new entity. Nothing happens when the entity is absent.
     */
    public void remove(Entity.Type type) {
        Entity oldEntity;
        synchronized (entities) {
            oldEntity = entities.remove(type);
            preferences.edit()
                    .remove(type + ".guid")
                    .remove(type + ".secret")
                    .remove(type + ".password")
                    .remove(type + ".extra")
                    .apply();
        }
        if (oldEntity != null) {
            notifyObservers(type, oldEntity, null);
        }
    }

    /**
     * Drops the SESSION and the GAME bound to it on the server, so that ensureSession makes a new
     * session and ensureGame authenticates the game again. The USER stays: it is known by its own
     * header, and Peldelix.authenticateGame restores it after a new session.
     */
    public void clear() {
        lock.lock("clear");
        remove(Entity.Type.SESSION);
        remove(Entity.Type.GAME);
        lock.unlock("clear");
    }

    /**
     * Makes a server session unless one exists. The request runs on its own thread, which holds
     * the lock until the session is stored and then hands it back to the caller, so the caller may
     * go on and anything that reads the session waits for it.
     */
    public void ensureSession() {
        lock.lock("ensureSession");
        if (has(Entity.Type.SESSION)) {
            lock.unlock("ensureSession");
            return;
        }

        final Thread caller = Thread.currentThread();
        Thread creator = new Thread("Peldelix Session") {
            @Override
            public void run() {
                PeldelixCommunication communication = new PeldelixCommunication("sessions");
                communication.setOperation(PeldelixCommunication.Operation.CREATE);
                communication.setObserver(new CommunicationObserver(false) {
                    @Override
                    protected void onComplete(Communication communication) {
                        try {
                            JSONObject sessionJSONObject = communication.getResponseBodyAsJSONObject().getJSONObject("data").getJSONObject("session").getJSONObject("data");
                            put(Entity.Type.SESSION, sessionJSONObject.getString("guid"), sessionJSONObject.getString("secret"));
                        } catch (JSONException e) {
                            Log.e("Peldelix", e.getMessage(), e);
                        }
                    }

                    @Override
                    protected void onFailure(Communication communication) {
                        Log.w("Peldelix", "No session could be made");
                    }
                });
                communication.run();

                lock.transfer(caller);
                lock.unlock("ensureSession");
            }
        };
        lock.transfer(creator);
        creator.start();
    }

    /**
     * Sends AuthenticateGame unless a GAME entity with this guid exists.
     */
    public void ensureGame(String gameGuid, String gameSecret) {
        Entity game = get(Entity.Type.GAME);
        if (game == null || !game.getGuid().equals(gameGuid)) {
            OperationHandler.getInstance().sendOperation(new AuthenticateGame(gameGuid, gameSecret));
        }
    }

    public String signString(String string) {
        Entity session = get(Entity.Type.SESSION);
        return Utilities.sha1(string + (session == null ? "" : session.getSecret()));
    }

    /**
     * Sets every header each time, so signing again after a new session replaces them all.
     */
    public void signCommunication(PeldelixCommunication communication) {
        lock.lock("signCommunication");
        try {
            Entity session = get(Entity.Type.SESSION);
            Entity user = get(Entity.Type.USER);
            String body = communication.getRequestBody() == null ? "" : communication.getRequestBody();

            communication.setHeader("SESSION", session == null ? "" : session.getGuid());
            communication.setHeader("USER", user == null ? "" : user.getGuid());
            communication.setHeader("SIGNATURE", signString(communication.getOperation() + communication.getUri() + body + (user == null ? "" : user.getSecret())));
        } finally {
            lock.unlock("signCommunication");
        }
    }
}
