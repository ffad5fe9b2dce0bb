/*
 * Tests two things. First, the threading contract of OperationObserver's constructor flag. Second,
 * that a ResourceChangedObserver may unregister itself while it is being notified. The first test
 * records in calledOn the thread each callback ran on. The second collects observer names in the
 * order they are told, across two updates of one RelationshipStatus.
 */
package com.peldelix.sdk.observers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.resources.RelationshipStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObserverTest {

    /**
     * Thread the last success or failure callback ran on. It is reset to null between checks so a
     * stale value cannot satisfy an assertion.
     */
    private Thread calledOn;

    @Test
    public void trueDeliversOnTheMainThreadFalseOnTheCaller() throws InterruptedException {
        Thread main = Thread.currentThread();
        // true: from another thread the call waits for the main looper, on the main thread it runs at once
        Thread worker = new Thread(() -> observer(true).callOnSuccess(null));
        worker.start();
        worker.join();
        // The worker has finished, yet nothing has run: the callback was queued for the main
        // looper, not run on the worker.
        assertNull(calledOn);
        shadowOf(Looper.getMainLooper()).idle();
        // The test itself runs on the main looper's thread, so once the looper is idled the
        // callback's thread equals main.
        assertEquals(main, calledOn);
        calledOn = null;
        // Called from the main thread itself, so it runs at once without any idling.
        observer(true).callOnFailure(null);
        assertEquals(main, calledOn);

        // false: always on the calling thread
        worker = new Thread(() -> observer(false).callOnSuccess(null));
        worker.start();
        worker.join();
        // The callback ran on worker, the thread that made the call, without touching the looper.
        assertEquals(worker, calledOn);
    }

    @Test
    public void anObserverMayRemoveItselfWhenTold() throws Exception {
        RelationshipStatus status = new RelationshipStatus();
        List<String> told = new ArrayList<>();
        ResourceChangedObserver once = new ResourceChangedObserver(false) {
            @Override
            protected void onResourceChanged() {
                told.add("once");
                status.removeResourceChangedObserver(this);
            }
        };
        ResourceChangedObserver always = new ResourceChangedObserver(false) {
            @Override
            protected void onResourceChanged() {
                told.add("always");
            }
        };
        status.addResourceChangedObserver(once);
        status.addResourceChangedObserver(always);
        status.update(new JSONObject("{\"following\":true}"));
        status.update(new JSONObject("{\"following\":false}"));
        // The first update tells both observers in the order they were added. The second tells
        // only "always". Removing "once" during its notification takes effect from the next update
        // and does not stop "always" from hearing the first one.
        assertEquals(List.of("once", "always", "always"), told);
    }

    private OperationObserver observer(boolean onMainThread) {
        return new OperationObserver(onMainThread) {
            @Override
            protected void onSuccess(OperationBase operation) {
                calledOn = Thread.currentThread();
            }

            @Override
            protected void onFailure(OperationBase operation) {
                calledOn = Thread.currentThread();
            }
        };
    }
}
