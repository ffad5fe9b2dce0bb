package com.peldelix.sdk.events;

import com.peldelix.sdk.observers.EventObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Application-wide publish/subscribe of Event types. Events may be fired from any thread; each
 * observer's own flag decides the thread its callback runs on.
 */
public class Bus {

    private static Bus instance;

    private final Map<Event.Type, ArrayList<WeakReference<EventObserver>>> observers = new HashMap<Event.Type, ArrayList<WeakReference<EventObserver>>>();

    public static synchronized Bus getInstance() {
        if (instance == null) {
            instance = new Bus();
        }
        return instance;
    }

    /**
     * Only a weak reference is kept, like Resource does, so the caller must hold the observer or
     * it is silently dropped.
     */
    public synchronized void addObserverFor(Event.Type type, EventObserver observer) {
        ArrayList<WeakReference<EventObserver>> list = observers.get(type);
        if (list == null) {
            list = new ArrayList<WeakReference<EventObserver>>();
            observers.put(type, list);
        }
        list.add(new WeakReference<EventObserver>(observer));
    }

    public synchronized void addObserverFor(Event.Type[] types, EventObserver observer) {
        for (Event.Type type : types) {
            addObserverFor(type, observer);
        }
    }

    /**
     * Removes the observer from every type, along with references already cleared.
     */
    public synchronized void removeObserver(EventObserver observer) {
        for (ArrayList<WeakReference<EventObserver>> list : observers.values()) {
            for (int i = list.size() - 1; i >= 0; i--) {
                EventObserver registered = list.get(i).get();
                if (registered == null || registered == observer) {
                    list.remove(i);
                }
            }
        }
    }

    public void fireEvent(Event.Type type) {
        fireEvent(type, null);
    }

    public void fireEvent(Event.Type type, Object details) {
        Event event = new Event();
        event.type = type;
        event.details = details;
        dispatch(event);
    }

    /**
     * The observers are copied first, so a callback may add or remove observers.
     */
    private void dispatch(Event event) {
        ArrayList<EventObserver> receivers = new ArrayList<EventObserver>();
        synchronized (this) {
            ArrayList<WeakReference<EventObserver>> list = observers.get(event.type);
            if (list == null) {
                return;
            }
            for (int i = list.size() - 1; i >= 0; i--) {
                EventObserver observer = list.get(i).get();
                if (observer == null) {
                    list.remove(i);
                } else {
                    receivers.add(0, observer);
                }
            }
        }
        for (EventObserver observer : receivers) {
            observer.callOnReceive(event.type, event.details);
        }
    }
}
