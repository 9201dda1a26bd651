/*
 * Stand-in for Firebase Realtime Database's FirebaseDatabase: not served by any registry here, and
 * its server can't be had. Keeps the tree in memory for the process: a map node is a map of child
 * keys to nodes, a leaf is the value written. Writes are applied at once; listeners are called on
 * the main thread with a copy of their node, value listeners again after each write that touches
 * their node.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /* The whole tree; null when empty */
    private Object root;

    private final List<Registration> valueListeners = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    /** Applies each value at its path, in order, then tells the value listeners it touched. */
    synchronized void write(Map<List<String>, Object> values) {
        for (Map.Entry<List<String>, Object> entry : values.entrySet())
            root = put(root, entry.getKey(), 0, toNode(entry.getValue()));
        for (Registration registration : valueListeners) {
            for (List<String> path : values.keySet()) {
                // A listener above or below any written path is called even when its value did not
                // change, while the library calls it only on a real change.
                if (overlaps(registration.path, path)) {
                    deliver(registration.path, registration.listener);
                    break;
                }
            }
        }
    }

    synchronized void addListener(List<String> path, ValueEventListener listener, boolean once) {
        if (!once)
            valueListeners.add(new Registration(path, listener));
        deliver(path, listener);
    }

    private void deliver(List<String> path, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(copy(get(root, path)));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    /** The node below node at path, or null when absent. */
    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map))
                return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Puts value at path[depth..] below node and returns the new node (null once empty). */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size())
            return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<>();
        String key = path.get(depth);
        Object child = put(map.get(key), path, depth + 1, value);
        if (child == null)
            map.remove(key);
        else
            map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    /** A written value as a node: maps become map nodes (null entries and empty maps drop out). */
    private static Object toNode(Object value) {
        if (!(value instanceof Map))
            return value;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = toNode(entry.getValue());
            if (child != null)
                map.put(String.valueOf(entry.getKey()), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** A copy that later writes don't change; a map node comes back as a HashMap. */
    static Object copy(Object node) {
        if (!(node instanceof Map))
            return node;
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet())
            map.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        return map;
    }

    /** Whether one path lies at or below the other. */
    private static boolean overlaps(List<String> a, List<String> b) {
        int length = Math.min(a.size(), b.size());
        return a.subList(0, length).equals(b.subList(0, length));
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
