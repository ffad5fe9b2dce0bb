package com.peldelix.sdk.observers;

import com.peldelix.sdk.events.Event;

/**
 * Receives Bus events. data is null when the event was fired without details.
 */
public abstract class EventObserver extends Observer {

    public EventObserver(boolean onMainThread) {
        super(onMainThread);
    }

    public abstract void onReceive(Event.Type type, Object data);

    public void callOnReceive(final Event.Type type, final Object data) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onReceive(type, data);
            }
        });
    }
}
