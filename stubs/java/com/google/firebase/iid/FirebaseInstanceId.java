/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceId: not served by any registry here, and no
 * token server can be had. The token is made once on the device (a random UUID) and kept in the
 * app's SharedPreferences. It is read through the app context that the FirebaseInstanceIdService
 * stand-in hands over when it starts; before that, getToken gives null (no token yet).
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private Context context;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    synchronized void attach(Context context) {
        this.context = context;
    }

    public synchronized String getToken() {
        // No fetch starts here, while the library's getToken starts one in the background when it
        // has no token.
        if (context == null)
            return null;
        SharedPreferences preferences = context.getSharedPreferences("firebase_instance_id",
                Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
