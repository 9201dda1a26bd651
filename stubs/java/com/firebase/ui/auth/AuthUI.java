/*
 * Stand-in for FirebaseUI Auth's AuthUI: not served by any registry here, and no sign-in provider
 * can be reached. The sign-in intent opens StandInSignInActivity, which signs a local user in
 * whatever providers are given; signOut signs out of the FirebaseAuth stand-in and then calls
 * the listeners.
 */
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class AuthUI {

    private static final AuthUI instance = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return new Task();
    }

    /** A sign-in provider; the stand-in's sign-in screen signs in the same local user for all. */
    public static class IdpConfig {

        private IdpConfig() {
        }

        public static class GoogleBuilder {

            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public class SignInIntentBuilder {

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            // The providers are ignored here, while the real builder offers them on its sign-in
            // screen.
            return this;
        }

        /** Opens StandInSignInActivity, declared in the app's manifest with this action. */
        public Intent build() {
            return new Intent(StandInSignInActivity.ACTION_SIGN_IN);
        }
    }

    /** What signOut returns: the sign-out is done at once, so each listener is called next. */
    public static class Task {

        private Task() {
        }

        public Task addOnCompleteListener(OnCompleteListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
            return this;
        }
    }

    public interface OnCompleteListener {

        void onComplete(Task task);
    }
}
