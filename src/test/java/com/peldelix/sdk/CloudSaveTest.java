/*
 * Tests cloud save through Peldelix. A save is read back by getLastSave. A save made offline waits
 * in the operation Queue under SAVE and does not reach the server. Once connectivity returns it is
 * sent and becomes the last save.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import com.peldelix.sdk.operation.Queue;
import com.peldelix.sdk.operation.QueueableOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {

    @Test
    public void saveIsReadBackAndOfflineSavesWait() {
        ApiServer server = TestSupport.server();
        TestSupport.startGame();
        TestSupport.logIn("facebook", "1001");
        Peldelix peldelix = Peldelix.getInstance();
        peldelix.save("{\"level\":3}");
        TestSupport.Result save = new TestSupport.Result();
        peldelix.getLastSave(save);
        assertEquals("{\"level\":3}", save.await().output);

        // Offline the save is queued, and replayed once the connection is back
        TestSupport.connectivity(false);
        peldelix.save("{\"level\":4}");
        // Waits until the save is stored in the queue, so the server check below runs after the
        // operation exists.
        TestSupport.waitFor(() -> queued() == 1);
        // Checks that the server's recorded requests do not contain the offline save's content.
        assertFalse(server.requests().toString().contains("level\\\":4"));
        TestSupport.connectivity(true);
        TestSupport.waitFor(() -> queued() == 0);
        save = new TestSupport.Result();
        peldelix.getLastSave(save);
        assertEquals("{\"level\":4}", save.await().output);
    }

    private static int queued() {
        // try-with-resources closes the cursor even on failure. The row count is the number of
        // queued SAVE operations.
        try (Cursor cursor = Queue.getInstance().query(QueueableOperation.SAVE)) {
            return cursor.getCount();
        }
    }
}
