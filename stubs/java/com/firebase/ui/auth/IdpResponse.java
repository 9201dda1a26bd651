/*
 * Stand-in for FirebaseUI Auth's IdpResponse: not served by any registry here. The sign-in
 * screen's answer; the app reads nothing from it.
 */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    private IdpResponse() {
    }

    /** The response carried by the sign-in screen's result, or null when it gave none. */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        // Any intent works here, while the library needs its response extra.
        return resultIntent == null ? null : new IdpResponse();
    }
}
