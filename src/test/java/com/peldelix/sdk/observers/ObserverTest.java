package com.peldelix.sdk.observers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peldelix.sdk.operation.OperationBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObserverTest {

    private Thread calledOn;

    @Test
    public void trueDeliversOnTheMainThreadFalseOnTheCaller() throws InterruptedException {
        Thread main = Thread.currentThread();
        // true: from another thread the call waits for the main looper, on the main thread it runs at once
        Thread worker = new Thread(() -> observer(true).callOnSuccess(null));
        worker.start();
        worker.join();
        assertNull(calledOn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main, calledOn);
        calledOn = null;
        observer(true).callOnFailure(null);
        assertEquals(main, calledOn);

        // false: always on the calling thread
        worker = new Thread(() -> observer(false).callOnSuccess(null));
        worker.start();
        worker.join();
        assertEquals(worker, calledOn);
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
