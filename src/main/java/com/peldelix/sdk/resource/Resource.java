/*
 * Base for JSON-backed model objects: update takes the latest JSON, has the subclass parse it only
 * when its text differs from the last seen text, then notifies weakly held observers. The last
 * JSON text is kept in source, which also decides isNull. Setters in subclasses such as
 * EntityBasic call callOnResourceChanged themselves.
 */
package com.peldelix.sdk.resource;

import com.peldelix.sdk.observers.ResourceChangedObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class Resource {

    private String source;
    private ArrayList<WeakReference<ResourceChangedObserver>> observers = new ArrayList<WeakReference<ResourceChangedObserver>>();

    public boolean isNull() {
        return source == null;
    }

    /**
     * Observers are held weakly, so a caller must keep its own reference or the observer is
     * dropped; adding the same observer twice registers it twice.
     */
    public synchronized void addResourceChangedObserver(ResourceChangedObserver observer) {
        observers.add(new WeakReference<ResourceChangedObserver>(observer));
    }

    /**
     * Walks backwards so a removal does not shift entries not yet checked, and removes every
     * registration of the observer.
     */
    public synchronized void removeResourceChangedObserver(ResourceChangedObserver observer) {
        // observers are held through weak references, so match on the referent
        for (int i = observers.size() - 1; i >= 0; i--) {
            if (observers.get(i).get() == observer) {
                observers.remove(i);
            }
        }
    }

    public synchronized void removeObservers() {
        observers.clear();
    }

    public synchronized void update(JSONObject jsonObject) throws Exception {
        // Notifies only when the JSON text changes: null to object, different text, or object to
        // null, where the last case notifies without parsing. A repeat of the same text does
        // nothing.
        if((source != null || jsonObject != null) && ((source != null && (jsonObject == null || !source.equals(jsonObject.toString()))) || !jsonObject.toString().equals(source))) {
            if (jsonObject != null) {
                parse(jsonObject);
            }
            callOnResourceChanged();
        }
        // source is recorded after parsing, so if parse throws it keeps the old text and the same
        // JSON is parsed again on the next update.
        source = jsonObject == null ? null : jsonObject.toString();
    }

    protected abstract void parse(JSONObject jsonObject) throws Exception;

    protected synchronized void callOnResourceChanged() {
        // A copy is walked, so an observer may add or remove observers from its callback.
        ArrayList<WeakReference<ResourceChangedObserver>> walked = new ArrayList<WeakReference<ResourceChangedObserver>>(observers);
        for(int i=0,size=walked.size();i<size;i++) {
            ResourceChangedObserver observer = walked.get(i).get();
            if(observer != null) {
                observer.callOnResourceChanged();
            }
            else {
                // Cleared references are pruned during the walk.
                observers.remove(walked.get(i));
            }
        }
    }
}
