/*
 * Builds and holds an ordered list of Resource objects from JSON, sharing instances across all
 * factories through a static cache keyed by each object's uri. The constructor takes a single
 * object or an object with a data array. Each object's uri selects a cached instance or a new one
 * of the given class, and that instance's update gets the object's data field. The cache holds
 * instances weakly, so one stays shared only while something still references it; the list methods
 * edit only this factory's own list.
 */
package com.peldelix.sdk.resource;

import com.peldelix.sdk.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceFactory<X extends Resource> implements Iterable<X> {

    private static HashMap<String, WeakReference<Resource>> resources = new HashMap<String, WeakReference<Resource>>();

    private Class<X> type;

    private ArrayList<X> myResources = new ArrayList<X>();

    public ResourceFactory(Class<X> type) {
        this.type = type;
    }

    /**
     * A null argument, or an object without a data array, counts as one element; null gives a
     * single null entry, so get(0) returns null. A ParsingException from nested factories passes
     * through unchanged, while any other exception is logged with the failing object's uri and
     * indented text and then wrapped.
     */
    public ResourceFactory(Class<X> type, JSONObject startingResources) throws ParsingException {
        this.type = type;

        JSONArray data = startingResources == null ? null : startingResources.optJSONArray("data");
        JSONObject jsonObject = startingResources;
        try {
            if(data == null) {
                instance(jsonObject);
            }
            else {
                int size = data.length();
                for(int i=0; i<size; i++) {
                    jsonObject = data.getJSONObject(i);
                    instance(jsonObject);
                }
            }
        }
        catch(Exception ex) {
            if(ex instanceof ParsingException) {
                throw (ParsingException)ex;
            }
            try {
                Log.e("ResourceFactory", "ResourceFactory encountered an exception during instancing for the following data");
                Log.e("ResourceFactory", jsonObject.getString("uri"));
                Log.e("ResourceFactory", jsonObject.toString(4));
            }
            catch(Exception ex2) {}
            throw new ParsingException(ex);
        }
    }

    /**
     * True only while a live instance for the key is cached; a collected instance leaves its entry
     * but counts as absent.
     */
    public static boolean contains(String key) {
        WeakReference<Resource> ref = resources.get(key);
        return ref!=null && ref.get()!=null;
    }

    private void instance(JSONObject jsonObject) throws Exception {
        if(jsonObject == null) {
            myResources.add(null);
        }
        else {
            // getString throws when uri is missing, which the constructor wraps in
            // ParsingException.
            String uri = jsonObject.getString("uri");
            WeakReference<Resource> ref = resources.get(uri);
            Resource resource;
            if (ref != null && ref.get() != null) {
                resource = ref.get();
            } else {
                try {
                    // newInstance needs an accessible no-argument constructor; its failure is
                    // wrapped in RuntimeException and then in ParsingException by the constructor.
                    resource = type.newInstance();
                    resources.put(uri, new WeakReference<Resource>(resource));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            // The cached instance is updated in place, so every list holding it sees the new data;
            // a missing data field passes null, which on a fresh instance changes nothing.
            resource.update(jsonObject.optJSONObject("data"));

            myResources.add((X) resource);
        }
    }

    public int size() {
        return myResources.size();
    }

    public X get(int index) {
        return myResources.get(index);
    }

    public boolean has(X resource) {
        return myResources.indexOf(resource) != -1;
    }

    public boolean add(X resource) {
        return myResources.add(resource);
    }

    public boolean addAll(int location, ResourceFactory<? extends X> resources) {
        // Element references are copied, not the resources, so both factories then share the same
        // instances.
        return myResources.addAll(location, resources.myResources);
    }

    public boolean prepend(ResourceFactory<? extends X> resources) {
        return myResources.addAll(0, resources.myResources);
    }

    public boolean append(ResourceFactory<? extends X> resources) {
        return myResources.addAll(resources.myResources);
    }

    public boolean remove(X resource) {
        return myResources.remove(resource);
    }

    public boolean removeAll(Collection<? extends X> collection) {
        return myResources.removeAll(collection);
    }

    public void clear() {
        myResources.clear();
    }

    public void reverse() {
        Collections.reverse(myResources);
    }

    @Override
    public Iterator<X> iterator() {
        return myResources.iterator();
    }
}
