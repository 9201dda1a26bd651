/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: not served by any registry here. A copy
 * of a node of the FirebaseDatabase stand-in's tree, taken when the listener was called.
 */
package com.google.firebase.database;

import java.util.ArrayList;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The snapshot of the node at the '/'-separated path below this one (empty when absent). */
    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.get(value, DatabaseReference.join(new ArrayList<>(), path)));
    }

    /** The node's value: a HashMap of its children for a map node, null when absent. */
    public Object getValue() {
        // Leaves keep the type they were written with, while the library returns integers as Long.
        return value;
    }
}
