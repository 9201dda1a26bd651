/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceIdService: not served by any registry here,
 * and no token server can be had. A started Service whose start calls onTokenRefresh, with
 * FirebaseInstanceId able to read the app's stored token.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FirebaseInstanceId.getInstance().attach(getApplicationContext());
        // Every start calls it here, while the library calls it only when the token changes.
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
