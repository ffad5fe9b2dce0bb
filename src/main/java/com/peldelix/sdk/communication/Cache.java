/*
 * Caches HTTP responses in an SQLite table keyed by URL and request body, and moves bodies over 2
 * KB to files in the app cache directory. Public calls only queue an Action, and one worker thread
 * runs the queue in order. The exception is a RETRIEVE, which is served first together with the
 * newest pending write for its key. has and retrieve block until the worker marks their action
 * executed, while cache and purge return at once. A second thread wakes every TTL_PRUNER_INTERVAL,
 * purges expired rows that no resource uses and re-requests those that one does. API responses are
 * also split into their data items, each cached under its own uri.
 */
package com.peldelix.sdk.communication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cache {
    /**
     * Bodies longer than this, 2048 bytes, go to a file and the row keeps only the file name; at
     * or below it the bytes are stored in the row itself.
     */
    private static final int SQLITE_RESPONSE_BODY_SIZE_LIMIT = 2 * 1024;
    private static final String DATABASE_NAME = "PeldelixCache";
    /**
     * A stored version lower than this, or IS_TESTING being true, makes initializeDatabase delete
     * and recreate the database, dropping every cached row.
     */
    private static final int DATABASE_VERSION = 12;
    private static final String LOG_TAG = "Cache";

    /**
     * Action kinds the worker switches on; only HAS and RETRIEVE are waited on by their callers.
     */
    private static final int CACHE = 1;
    private static final int PURGE = 2;
    private static final int HAS = 3;
    private static final int RETRIEVE = 4;
    /**
     * Pruner sleep in milliseconds; 10 * 1000 gives ten seconds between passes.
     */
    protected static long TTL_PRUNER_INTERVAL = 10 * 1000;
    /**
     * When true, initializeDatabase rebuilds the database on every start, even at the current
     * version.
     */
    protected static boolean IS_TESTING = false;

    /**
     * Default TTL in seconds, set to 1 week
     */
    protected static long TTL_DEFAULT_VALUE = 7 * 24 * 60 * 60; // a week

    /**
     * Set by the first getInstance(Context); null until then.
     */
    private static Cache singleton;

    /**
     * Thrown from retrieve on the caller's thread when no row exists for the key or its response
     * file cannot be read.
     */
    public static class NoSuchEntryException extends RuntimeException {
    }

    /**
     * Only the first call creates the cache and starts its two threads; later calls return that
     * instance and ignore the context they are given.
     */
    public static Cache getInstance(Context applicationContext) {
        if (singleton == null)
            singleton = new Cache(applicationContext);
        return singleton;
    }

    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static Cache getInstance() {
        return singleton;
    }

    /**
     * Formats now plus ttl seconds, so a ttl of 60 at 12:00:00 gives 12:01:00 that day. With a ttl
     * of 0 the pruner gets the current time, and because every field is zero-padded and ordered
     * from the year down, comparing these strings as text follows time order.
     */
    private static String getExpirationTimestamp(final long ttl) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(new Date(System.currentTimeMillis() + ttl * 1000));
    }

    private SQLiteDatabase sqliteDatabase;
    /**
     * Pending actions in arrival order; this list is also the monitor that addAction notifies and
     * the worker waits on.
     */
    private ArrayList<Action> actions = new ArrayList<Action>();
    private Context applicationContext;
    /**
     * Queue index up to which the worker has already looked for a RETRIEVE; entries before it are
     * not RETRIEVE, so each pass resumes the scan here, and every removal ahead of it decrements
     * it.
     */
    int offset = 0;

    /**
     * One queued request; url and requestBody form its key, and the worker writes responseData or
     * exception back into it for a waiting caller.
     */
    private class Action {
        private int action;
        private String url;
        private String requestBody;
        private byte[] responseData;
        private RuntimeException exception;
        /**
         * The worker sets this while holding the action's monitor, so a caller that checks it
         * under the same monitor before waiting cannot miss the notify.
         */
        private volatile boolean executed;
        private long ttl;  // in seconds

        /**
         * For an API URL with a response such as {"ttl":60}, the row expires in 60 seconds. A
         * response without ttl, one that does not parse as a JSON object, a non-API URL or a null
         * response all get TTL_DEFAULT_VALUE, which is 604800 seconds.
         */
        private Action(int action, String url, String requestBody, byte[] responseData) {
            this.action = action;
            this.url = url;
            this.requestBody = requestBody;
            this.responseData = responseData;
            // read TTL from response if url starts with api and resposeData is not null
            if(url != null && url.startsWith(Peldelix.API) && responseData != null) {
                try {
                    JSONObject json = new JSONObject(new String(this.responseData));
                    this.ttl = json.optLong("ttl", TTL_DEFAULT_VALUE);
                } catch (JSONException e) {
                    this.ttl = TTL_DEFAULT_VALUE; //a week
                }
            }
            else
                this.ttl = TTL_DEFAULT_VALUE; //a week
        }

        /**
         * Two actions are equal when their url and requestBody match, whatever their kind; the
         * worker relies on this to find pending work for the same key with lastIndexOf and
         * indexOf.
         */
        @Override
        public boolean equals(Object other) {
            boolean equals = false;

            if (other instanceof Action) {
                Action otherAction = (Action) other;

                equals = compare(otherAction.url, this.url) && compare(otherAction.requestBody, this.requestBody);
            }

            return equals;
        }

        private boolean compare(String one, String other) {
            // Null-safe string equality, in which two nulls count as equal.
            return one == null ? other == null : one.equals(other);
        }
    }

    /**
     * The database is opened before the worker and pruner start, because both threads use
     * sqliteDatabase.
     */
    private Cache(Context applicationContext) {
        Log.i(LOG_TAG, "Instatiating cache");

        this.applicationContext = applicationContext;

        initializeDatabase();
        initializeWorker();
        initializePruner();
    }

    private void initializeDatabase() {
        File file = applicationContext.getDatabasePath(DATABASE_NAME);

        // Creates any missing parent directories first, because SQLite cannot create the database
        // file in a directory that does not exist.
        file.getParentFile().mkdirs();

        if (!file.exists()) {
            createDatabase(file);
        } else {
            sqliteDatabase = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);

            int oldVersion = sqliteDatabase.getVersion();
            int newVersion = DATABASE_VERSION;

            // Example: a file stored as version 11 is rebuilt, while one at version 12 is kept
            // unless IS_TESTING is set.
            if (oldVersion < newVersion || IS_TESTING) {
                updateDatabase(file, oldVersion, newVersion);
            }
        }
    }

    private void createDatabase(File file) {
        Log.i(LOG_TAG, "Creating \"" + DATABASE_NAME + "\" database, version " + DATABASE_VERSION + ".");

        sqliteDatabase = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        sqliteDatabase.execSQL(
                "CREATE TABLE `cache` ( " +
                        "`url` TEXT, " +
                        "`requestBody` TEXT, " +
                        "`responseIsFile` INTEGER, " +
                        "`response` TEXT, " +
                        "`expires` DATETIME, " +
                        "PRIMARY KEY (`url`, `requestBody`))");
        sqliteDatabase.setVersion(DATABASE_VERSION);
    }

    /**
     * Rebuilds by closing the database, deleting the file and creating a fresh table; no rows are
     * carried over, and response files already in the cache directory stay on disk.
     */
    private void updateDatabase(File file, int oldVersion, int newVersion) {
        Log.i(LOG_TAG, "Updating \"" + DATABASE_NAME + "\" database, oldVersion: " + oldVersion + ", " + "newVersion: " + newVersion + ".");

        sqliteDatabase.close();
        file.delete();

        createDatabase(file);
    }

    /**
     * The worker thread never ends. Under the queue lock it takes one or two actions, then runs
     * them after releasing the lock, so callers can queue more while the database work happens.
     */
    private void initializeWorker() {
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    Action action[] = new Action[2];
                    boolean outdated = false;

                    synchronized (actions) {
                        // Waits only when the queue is empty; addAction notifies after every add.
                        if (actions.size() == 0)
                            try {
                                actions.wait();
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }

                        int length = actions.size();

                        // A RETRIEVE is served ahead of queue order because its caller is blocked.
                        // Matching earlier entries are searched newest first, the one right before
                        // the retrieve included. The newest non-HAS one runs just before the
                        // retrieve so the read sees that pending write.
                        // Older ones are discarded without running. HAS entries stay queued
                        // because their callers wait.
                        while (offset < length) {
                            // Example: queue [CACHE a, HAS a, CACHE a, RETRIEVE a]. The retrieve
                            // is taken out, and the CACHE at index 2 becomes action[0]. The HAS at
                            // index 1 is passed over by searching only below it, and the CACHE at
                            // index 0 is dropped. The queue left is [HAS a], and the worker runs
                            // the newer cache and then the retrieve.
                            if (actions.get(offset).action == RETRIEVE) {
                                action[1] = actions.remove(offset);

                                int remove = offset;

                                // subList is a view, so removing from it removes from actions;
                                // each round searches only below the last match, so matches are
                                // visited newest first.
                                do {
                                    List<Action> subActions = actions.subList(0, remove);
                                    remove = subActions.lastIndexOf(action[1]);

                                    if (remove != -1) {
                                        if (subActions.get(remove).action == HAS)
                                            continue;

                                        // Only the newest matching non-HAS entry is kept to run;
                                        // older matches are removed without running.
                                        if (action[0] == null) {
                                            action[0] = subActions.remove(remove);
                                            offset--;
                                        } else {
                                            subActions.remove(remove);
                                            offset--;
                                        }
                                    }
                                } while (remove != -1);

                                break;
                            } else
                                offset++;
                        }

                        // With no RETRIEVE pending, the head of the queue runs next, in arrival
                        // order.
                        if (action[1] == null) {
                            action[0] = actions.remove(0);
                            offset--;

                            // A CACHE is skipped when the first later entry for its key is another
                            // CACHE, whose row would replace this one anyway; a later PURGE coming
                            // first keeps it. Example: [CACHE a, CACHE a] writes only the second.
                            if (action[0].action == CACHE) {
                                int index = actions.indexOf(action[0]);
                                outdated = index != -1 && actions.get(index).action == CACHE;
                            }
                        }
                    }

                    if (action[0] != null) {
                        synchronized (action[0]) {
                            if (!outdated) {
                                switch (action[0].action) {
                                    case CACHE:
                                        cache(action[0]);
                                        break;
                                    case PURGE:
                                        purge(action[0]);
                                        break;
                                    case HAS:
                                        has(action[0]);
                                        break;
                                    case RETRIEVE:
                                        retrieve(action[0]);
                                        break;
                                }
                            }

                            // Set even when the work was skipped as outdated, so a caller waiting
                            // on this action is always released.
                            action[0].executed = true;
                            action[0].notify();
                        }
                    }

                    // The retrieve runs after action[0], so it reads any write that was pulled
                    // forward for its key.
                    if (action[1] != null) {
                        synchronized (action[1]) {
                            switch (action[1].action) {
                                case CACHE:
                                    cache(action[1]);
                                    break;
                                case PURGE:
                                    purge(action[1]);
                                    break;
                                case HAS:
                                    has(action[1]);
                                    break;
                                case RETRIEVE:
                                    retrieve(action[1]);
                                    break;
                            }

                            action[1].executed = true;
                            action[1].notify();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Appends the action and wakes the worker, returning without waiting.
     */
    private void addAction(Action action) {
        synchronized (actions) {
            actions.add(action);
            actions.notify();
        }
    }

    /**
     * The caller waits only if the worker has not yet set executed, which it checks under the same
     * monitor the worker uses; an interrupt while waiting surfaces as a RuntimeException.
     */
    private void addAndWaitForAction(Action action) {
        addAction(action);

        synchronized (action) {
            if (!action.executed)
                try {
                    action.wait();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
        }
    }

    /**
     * Reads the url, request body and response body from the communication at call time, then
     * queues the write.
     */
    public void cache(Communication communication) {
        addAction(new Action(CACHE, communication.getUrl(), communication.getRequestBody(), communication.getResponseBody()));
    }

    public void cache(String url, String requestBody, byte[] response) {
        addAction(new Action(CACHE, url, requestBody, response));
    }

    private void cache(Action action) {
        // A null response is not cached at all.
        if (action.responseData != null) {
            String filePath = null;

            // Example: a 3000-byte body is written to a cache-dir file named by the decimal
            // hashCode of url plus requestBody, and the row stores that name with responseIsFile
            // 1. A 1000-byte body is stored in the row with 0. If the file write fails, no row is
            // written.
            if (action.responseData.length > SQLITE_RESPONSE_BODY_SIZE_LIMIT) {
                filePath = Integer.toString((action.url + action.requestBody).hashCode());

                File file = new File(applicationContext.getCacheDir(), filePath);

                try {
                    Utilities.writeStream(new FileOutputStream(file), action.responseData);
                } catch (IOException e) {
                    Log.w(LOG_TAG, "Unable to write cache file!");
                    return;
                }
            }

            ContentValues values = new ContentValues();
            values.put("url", action.url);
            // a null requestBody is stored as an empty string
            values.put("requestBody", action.requestBody != null ? action.requestBody : "");
            values.put("responseIsFile", filePath != null);
            values.put("response", filePath != null ? filePath.getBytes() : action.responseData);
            values.put("expires", getExpirationTimestamp(action.ttl));

            // The (url, requestBody) primary key plus CONFLICT_REPLACE makes a re-cache overwrite
            // the previous row and reset its expiry.
            sqliteDatabase.insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);

            // For API URLs the response is also split up. Each object inside a "data" object, or
            // each element of a "data" array, is queued as its own entry under Peldelix.API plus
            // its "uri", with an empty request body.
            if (action.url.startsWith(Peldelix.API)) {
                try {
                    JSONObject object = new JSONObject(new String(action.responseData)).optJSONObject("data");

                    if (object != null) {
                        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                            String key = keys.next();

                            try {
                                JSONObject entry = object.getJSONObject(key);

                                // Queued through the public cache, so it runs in a later worker
                                // pass; a value that is not an object or lacks "uri" is skipped on
                                // its own.
                                cache(Peldelix.API + entry.getString("uri"), "", entry.toString().getBytes());
                            } catch (JSONException e) {
                            }
                        }
                    } else {
                        // Reached when "data" is not an object, which covers it being an array or
                        // missing.
                        object = new JSONObject(new String(action.responseData));

                        JSONArray array = object.optJSONArray("data");

                        if (array != null) {
                            int length = array.length();

                            for (int index = 0; index < length; index++) {
                                object = array.getJSONObject(index);

                                // Unlike the object branch, a bad element ends the loop through
                                // the outer catch, so the elements after it are not cached.
                                cache(Peldelix.API + object.getString("uri"), "", object.toString().getBytes());
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    public void purge(String url, String requestBody) {
        addAction(new Action(PURGE, url, requestBody, null));
    }

    /**
     * Deletes only the row; a response file written for the key stays in the cache directory.
     */
    private void purge(Action action) {
        // A null request body is matched as "", the same way cache stores it.
        sqliteDatabase.execSQL("DELETE FROM `cache` WHERE `url` = ? AND `requestBody` = ?", new String[]{action.url, action.requestBody != null ? action.requestBody : ""});
    }

    /**
     * Blocks until the worker has checked; the answer is carried by responseData being non-null,
     * which has(Action) sets to an empty array.
     */
    public boolean has(String url, String requestBody) {
        Action action = new Action(HAS, url, requestBody, null);

        addAndWaitForAction(action);

        return action.responseData != null;
    }

    private void has(Action action) {
        Cursor cursor = sqliteDatabase.rawQuery("SELECT `responseIsFile`, `response` FROM `cache` WHERE `url` = ? AND `requestBody` = ?", new String[]{action.url, action.requestBody != null ? action.requestBody : ""});
        boolean exists = false;

        if (cursor.moveToNext()) {
            // An inline row counts as present, while a file row counts only if its file still
            // exists, so a missing file reads as absent even though the row stays.
            exists = (cursor.getInt(cursor.getColumnIndex("responseIsFile")) == 0) ? true : new File(applicationContext.getCacheDir(), new String(cursor.getBlob(cursor.getColumnIndex("response")))).exists();
        }
        cursor.close();

        if (exists)
            action.responseData = new byte[0];
    }

    /**
     * Blocks on the worker and throws NoSuchEntryException on a miss.
     */
    public byte[] retrieve(Communication communication) throws NoSuchEntryException {
        return retrieve(communication.getUrl(), communication.getRequestBody());
    }

    public byte[] retrieve(String url, String requestBody) throws NoSuchEntryException {
        Action action = new Action(RETRIEVE, url, requestBody, null);

        addAndWaitForAction(action);

        // The worker cannot throw into this thread, so retrieve(Action) stores the exception and
        // it is rethrown here.
        if (action.exception != null)
            throw action.exception;

        return action.responseData;
    }

    private void retrieve(Action action) {
        Cursor cursor = sqliteDatabase.rawQuery("SELECT `responseIsFile`, `response` FROM `cache` WHERE `url` = ? AND `requestBody` = ?", new String[]{action.url, action.requestBody != null ? action.requestBody : ""});
        byte[] responseData;

        if (cursor.moveToNext()) {
            // If the file cannot be opened or read, the row is deleted too, so the next has or
            // retrieve for the key misses instead of failing again.
            if (cursor.getInt(cursor.getColumnIndex("responseIsFile")) == 1) {
                try (FileInputStream fileInputStream = new FileInputStream(new File(applicationContext.getCacheDir(), new String(cursor.getBlob(cursor.getColumnIndex("response")))))) {
                    responseData = Utilities.readStream(fileInputStream);
                } catch (Exception exception) {
                    sqliteDatabase.execSQL("DELETE FROM `cache` WHERE `url` = ? AND `requestBody` = ?", new String[]{action.url, action.requestBody != null ? action.requestBody : ""});
                    cursor.close();
                    // report the missing entry to the waiting caller instead of killing the worker thread
                    action.exception = new NoSuchEntryException();
                    return;
                }
            } else
                responseData = cursor.getBlob(cursor.getColumnIndex("response"));

            cursor.close();

            action.responseData = responseData;
        } else {
            cursor.close();

            action.exception = new NoSuchEntryException();
        }
    }

    /**
     * The pruner thread loops forever; an exception in one pass is only logged, and the next pass
     * starts after the usual sleep.
     */
    private void initializePruner() {
        new Thread() {
            static final String LOG = "PRUNER";
            // A single thread, so refresh requests run one at a time, in submission order.
            ThreadPoolExecutor threadPoolExecutor =
                    (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
            List<Future<?>> futures = new ArrayList<>();

            @Override
            public void run() {
                while (true) {
                    try {
                        sleep(TTL_PRUNER_INTERVAL);

                        Log.d(LOG_TAG, LOG + " is now running");

                        futures.clear();
                        // Rows whose expires text sorts below the current time string are expired;
                        // getExpirationTimestamp explains why text order works.
                        Cursor cursor = sqliteDatabase.rawQuery("SELECT `url`, `requestBody`, `expires` FROM `cache` WHERE `expires` < ?", new String[]{getExpirationTimestamp(0)});

                        Log.d(LOG_TAG, LOG + " found " + cursor.getCount() + " expired URLs");

                        while (cursor.moveToNext()) {
                            String url = cursor.getString(cursor.getColumnIndex("url"));
                            String requestBody = cursor.getString(cursor.getColumnIndex("requestBody"));
                            // remove Peldelix.API from url to check if it is used
                            String uriWithoutAPI = url.replaceFirst(Peldelix.API, "");
                            // if Resource has entity we should update it instead of deleting
                            if(ResourceFactory.contains(uriWithoutAPI)) {
                                Log.d(LOG_TAG, LOG + " is updating a referenced URL " + uriWithoutAPI);
                                // Refreshes run on the executor, while expired rows that no
                                // resource uses are queued for purge on the cache worker.
                                futures.add(threadPoolExecutor.submit(createUpdateRequest(uriWithoutAPI, requestBody)));
                            }
                            else {
                                Log.d(LOG_TAG, LOG + " is deleting a not referenced URL " + uriWithoutAPI);
                                purge(url, requestBody);
                            }
                        }
                        cursor.close();
                        // wait until update is finished
                        for (Future<?> future : futures) {
                            // Waits for every refresh of this pass before sleeping again; a failed
                            // one throws here and ends the pass through the catch below.
                            future.get();
                        }
                        Log.d(LOG_TAG, LOG + " finished his job and now is waiting for the next season (" +
                                TTL_PRUNER_INTERVAL / 1000 + " seconds)");

                    } catch (Exception e) {
                        Log.d(LOG_TAG, LOG + " has encountered an error and " +
                                "now is waiting for the next season (" +
                                TTL_PRUNER_INTERVAL / 1000 + " seconds)", e);
                    }
                }
            }

            // Builds a READ request for the expired key with preferCache turned off. On completion
            // the response is parsed into a ResourceFactory of Entity and its first item is read;
            // a failed request or parse is ignored.
            private PeldelixCommunication createUpdateRequest(String url, String requestBody) {
                PeldelixCommunication updateCommunication = new PeldelixCommunication(url);
                updateCommunication.setRequestBody(requestBody);
                updateCommunication.setOperation(PeldelixCommunication.Operation.READ);
                updateCommunication.setPreferCache(false);
                updateCommunication.setObserver(new CommunicationObserver(false) {
                    @Override
                    protected void onComplete(Communication communication) {
                        try {
                            // refresh the referenced entity with the fresh response
                            ResourceFactory<Entity> resource = new ResourceFactory<>(Entity.class,
                                    communication.getResponseBodyAsJSONObject());
                            resource.get(0);
                        } catch (Exception e) {
                            // do nothing, just unable to update entity
                        }
                    }

                    @Override
                    protected void onFailure(Communication communication) {
                        // do nothing, just unable to make a request
                    }
                });
                return updateCommunication;
            }
        }.start();
    }
}
