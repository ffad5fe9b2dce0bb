package com.peldelix.sdk.observers;

import com.peldelix.sdk.Session;

/**
 * Told when a Session entity is put or removed. A null newEntity means it was removed.
 */
public abstract class EntityChangedObserver extends Observer {

    public EntityChangedObserver(boolean onMainThread) {
        super(onMainThread);
    }

    protected abstract void onEntityChanged(Session.Entity.Type type, Session.Entity oldEntity, Session.Entity newEntity);

    public void callOnEntityChanged(final Session.Entity.Type type, final Session.Entity oldEntity, final Session.Entity newEntity) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onEntityChanged(type, oldEntity, newEntity);
            }
        });
    }
}
