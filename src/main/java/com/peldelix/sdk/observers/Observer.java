package com.peldelix.sdk.observers;

import android.os.Handler;
import android.os.Looper;

/**
 * Common base of the observers. The flag given to the constructor chooses where callbacks run:
 * true delivers them on the main (UI) thread, false calls them at once on the calling thread.
 */
abstract class Observer {

    private final boolean onMainThread;

    Observer(boolean onMainThread) {
        this.onMainThread = onMainThread;
    }

    /**
     * Runs inline when called on the main thread already, otherwise posts to the main looper.
     */
    void deliver(Runnable runnable) {
        if (!onMainThread || Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
