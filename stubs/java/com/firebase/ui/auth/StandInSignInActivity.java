/*
 * Stand-in sign-in screen for FirebaseUI Auth: no sign-in provider can be reached here. Started by
 * AuthUI's sign-in intent, it signs a local user into the FirebaseAuth stand-in (the same id for
 * the whole process, display name "Local user") and finishes at once with RESULT_OK. It shows
 * nothing.
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.UUID;

public class StandInSignInActivity extends Activity {

    /* The action of AuthUI's sign-in intent; the manifest entry's intent filter names it */
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.STAND_IN_SIGN_IN";

    /**
     * This is a fresh id for each process, while a real account keeps one uid.
     */
    private static final String LOCAL_UID = UUID.randomUUID().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAuth.getInstance().signIn(new FirebaseUser(LOCAL_UID, "Local user"));
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
