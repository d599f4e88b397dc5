/*
 * Stand-in for Parse's ParseObject: its fields live in a map, and saving keeps the object in this
 * process's list of saved objects in place of the Parse server.
 */
package com.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseObject {

    private static final List<ParseObject> savedObjects = new ArrayList<ParseObject>();

    private final Map<String, Object> data = new HashMap<String, Object>();

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public void saveInBackground() {
        synchronized (savedObjects) {
            // Adds the object again on every call and returns no Task, unlike Parse's version.
            savedObjects.add(this);
        }
    }

    /**
     * What has been saved so far, oldest first: the stand-in's server store.
     */
    public static List<ParseObject> getSavedObjects() {
        synchronized (savedObjects) {
            return new ArrayList<ParseObject>(savedObjects);
        }
    }
}
