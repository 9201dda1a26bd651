/*
 * Stand-in for Firebase Auth's FirebaseUser: not served by any registry here. The user that the
 * FirebaseAuth stand-in holds: an id and a display name.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final String displayName;

    /**
     * The constructor is public here, while the library's FirebaseUser is abstract.
     */
    public FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }
}
