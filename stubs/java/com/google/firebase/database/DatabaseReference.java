/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: not served by any registry here. A
 * path in the FirebaseDatabase stand-in's in-memory tree; paths are '/'-separated keys.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, join(path, pathString));
    }

    /** Replaces this node with value (a Map becomes a map node; null removes the node). */
    public void setValue(Object value) {
        // Any object is stored as it is, while the library converts beans and rejects types it
        // does not support.
        database.write(Collections.singletonMap(path, value));
    }

    /** Sets each value at its key, a path below this node, leaving the other children as they are. */
    public void updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet())
            values.put(join(path, entry.getKey()), entry.getValue());
        // Keys are not checked here, while the library rejects an update whose paths overlap, such
        // as "a" and "a/b".
        database.write(values);
    }

    /** Calls the listener with this node now and again after each write that touches it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(path, listener, true);
    }

    /** base followed by the non-empty keys of the '/'-separated pathString. */
    static List<String> join(List<String> base, String pathString) {
        List<String> joined = new ArrayList<>(base);
        for (String key : pathString.split("/"))
            if (!key.isEmpty())
                joined.add(key);
        return joined;
    }
}
