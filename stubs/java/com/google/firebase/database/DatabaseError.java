/*
 * Stand-in for Firebase Realtime Database's DatabaseError: not served by any registry here. Named
 * by ValueEventListener.onCancelled, which the in-memory stand-in never calls.
 */
package com.google.firebase.database;

/**
 * There is no getCode or getMessage here.
 */
public class DatabaseError {

    private DatabaseError() {
    }
}
