/*
 * Stand-in for Firebase Auth's FirebaseAuth: not served by any registry here, and its sign-in
 * service can't be had. Holds the signed-in user for the process: signed out until the FirebaseUI
 * stand-in's sign-in screen signs its local user in.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** The signed-in user, or null when signed out. */
    public synchronized FirebaseUser getCurrentUser() {
        // The library keeps the user across restarts, but here a new process starts signed out.
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** The stand-in's own way in, used by com.firebase.ui.auth.StandInSignInActivity. */
    public synchronized void signIn(FirebaseUser user) {
        currentUser = user;
    }
}
