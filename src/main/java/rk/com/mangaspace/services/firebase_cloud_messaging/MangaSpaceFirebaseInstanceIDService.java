/*
 * Logs the Firebase instance-ID token each time it is refreshed; in this code the token is only
 * logged and is neither stored nor sent anywhere.
 */
package rk.com.mangaspace.services.firebase_cloud_messaging;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MangaSpaceFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String logTag=MangaSpaceFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.i(logTag,"Refreshed token: " + refreshedToken);
    }

}
