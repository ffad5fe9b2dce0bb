/*
 * Checks three behaviours of Cache. Offline, a guid that was already read is served from the
 * cache, while one never read fails. Entries stored with a negative ttl are read again from the
 * server while a loaded user still uses them, and are purged when nothing does. A read right after
 * writes returns the latest value even while another thread holds a transaction on the cache's
 * database.
 */
package com.peldelix.sdk.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Test
    public void offlineReadsComeFromTheCacheAndExpiredEntriesAreRefreshedOrPurged() throws Exception {
        // A short pruner interval lets expired entries be handled within the test's waits.
        Cache.TTL_PRUNER_INTERVAL = 100;
        ApiServer server = TestSupport.server();
        String friend = server.newProviderPlayer("facebook", "2002").guid;
        TestSupport.startGame();

        // This first read goes online and fills the cache for "2002".
        assertEquals(friend, guid("2002").output);
        TestSupport.connectivity(false);
        assertEquals(friend, guid("2002").output);
        // "3003" was never read, so offline there is nothing cached to answer with.
        assertFalse(guid("3003").success);
        TestSupport.connectivity(true);

        // An expired entry that a resource still uses is read again, one that none uses is purged
        GetUser getUser = new GetUser();
        getUser.guid = friend;
        OperationHandler.getInstance().sendOperation(getUser);
        TestSupport.waitFor(() -> getUser.user != null);
        final String read = "read users/" + friend + " ";
        // Counts the user's reads so far; the wait below needs one more than this.
        final long reads = server.requests().stream().filter(r -> r.equals(read)).count();
        final Cache cache = Cache.getInstance();
        // A ttl of -60 makes both entries already expired when the pruner next runs.
        cache.cache(Peldelix.API + "users/" + friend, "", "{\"ttl\":-60}".getBytes());
        cache.cache(Peldelix.API + "users/nobody", "", "{\"ttl\":-60}".getBytes());
        TestSupport.waitFor(() -> server.requests().stream().filter(r -> r.equals(read)).count() > reads);
        TestSupport.waitFor(() -> !cache.has(Peldelix.API + "users/nobody", ""));
        assertEquals("facebook 2002", getUser.user.getEntityBasic().getDisplayName());

        // A read queued right after a write of its key sees that write, also while the worker is
        // busy: here another thread holds the database
        Field field = Cache.class.getDeclaredField("sqliteDatabase");
        field.setAccessible(true);
        SQLiteDatabase database = (SQLiteDatabase) field.get(cache);
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            database.beginTransaction();
            held.countDown();
            // The transaction stays open for 500 ms while the main thread writes and reads.
            SystemClock.sleep(500);
            database.endTransaction();
        }).start();
        // Waits until the transaction has begun, so the writes below really meet a busy database.
        held.await();
        cache.cache("other", "", "1".getBytes());
        cache.cache("key", "", "2".getBytes());
        assertEquals("2", new String(cache.retrieve("key", "")));
    }

    private static TestSupport.Result guid(String userId) {
        TestSupport.Result result = new TestSupport.Result();
        Peldelix.getInstance().getGuid("facebook", userId, result);
        return result.await();
    }
}
