/*
 * Stand-in for Firebase Realtime Database's ValueEventListener: not served by any registry here.
 * Called on the main thread with a node's value. The in-memory stand-in never fails a read, so
 * onCancelled is not called.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
