/*
 * Shows the online reader data sync preference screen and links its switch to Google sign-in
 * through FirebaseUI. Turning the switch on starts the sign-in activity with request code 1, and
 * turning it off signs out. onActivityResult handles the sign-in result. On success it titles the
 * preference with the user's display name and, if sync is still on and the device is online, gets
 * the root database reference. On failure it writes false back to the stored switch and unchecks
 * it. The change listener registered in onCreate and unregistered in onDestroy ties the stored
 * switch value to these sign-in and sign-out calls.
 */
package rk.com.mangaspace.settings.online_data_sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.widget.Toast;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Arrays;
import java.util.List;

import rk.com.mangaspace.R;
import rk.com.mangaspace.network.NetworkChecker;

public class OnlineDataSyncSettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /* Tag for logging */
    private static final String TAG = OnlineDataSyncSettingsFragment.class.getSimpleName();

    /* List of available authentication providers */
    private List<AuthUI.IdpConfig> authProviders = Arrays.asList(
            new AuthUI.IdpConfig.GoogleBuilder().build());

    /*
    * Firebase authentication and database references
    * */
    private FirebaseDatabase database;
    private DatabaseReference databaseReference;
    private FirebaseUser user;

    @SuppressLint("RestrictedApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Must equal the request code 1 passed to startActivityForResult in
        // onSharedPreferenceChanged; results with any other code get nothing here beyond the super
        // call.
        final int RC_SIGN_IN = 1;
        if (requestCode == RC_SIGN_IN){
            IdpResponse response = IdpResponse.fromResultIntent(data);

            // Any other result code, including RESULT_CANCELED when the user backs out of sign-in,
            // takes the failure branch below.
            if (resultCode == Activity.RESULT_OK){

                user = FirebaseAuth.getInstance().getCurrentUser();
                // The title is replaced only when a user and a display name both exist; otherwise
                // the preference keeps the title from the XML resource.
                if (user != null) {
                    if (user.getDisplayName() != null)
                        findPreference(getString(R.string.online_reader_data_sync_key))
                                .setTitle(user.getDisplayName());
                }
                es.dmoral.toasty.Toasty.success(getActivity(),
                        getString(R.string.signed_in_successfully), Toast.LENGTH_SHORT, true).show();

                user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {

                        Boolean onlineDataSyncEnabled = PreferenceManager
                                .getDefaultSharedPreferences(getActivity())
                                .getBoolean(getString(R.string.online_reader_data_sync_key), false);
                        // The reference is taken only while the switch is still on and the device
                        // is online; otherwise database and databaseReference keep whatever they
                        // held before.
                        if (onlineDataSyncEnabled) {
                            if ((new NetworkChecker()).isOnline(getActivity())) {
                                database = FirebaseDatabase.getInstance();
                                databaseReference = database.getReference();
                            }
                        }
                }
            } else {
                es.dmoral.toasty.Toasty.error(getActivity(),
                        getString(R.string.sign_in_failed), Toast.LENGTH_SHORT, true).show();
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(getActivity()).edit();
                // The stored value was true, since that is what started sign-in, so committing
                // false notifies onSharedPreferenceChanged, which then takes its sign-out branch.
                editor.putBoolean(getString(R.string.online_reader_data_sync_key), false);
                editor.commit();
                ((android.support.v7.preference.TwoStatePreference) findPreference(getString(R.string.online_reader_data_sync_key)))
                        .setChecked(false);
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate inflates the screen through onCreatePreferences, so findPreference below
        // can already find the sync key.
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. The listener fires for every key in
        // the default preferences, so it filters by key.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);
        /* Changes the online data sync preference title to
        * user's display name if the user is logged in */
        user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null){
            if (user.getDisplayName() != null)
                findPreference(getString(R.string.online_reader_data_sync_key))
                        .setTitle(user.getDisplayName());
        }
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_settings_online_data_sync);
    }

    @Override
    public void setDivider(Drawable divider) {
        // The given drawable is ignored and a transparent one is always installed, and
        // setDividerHeight forces 0 the same way, so no line is drawn between preferences.
        super.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setDividerHeight(int height) {
        super.setDividerHeight(0);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key){

            // The case label is a literal while the value is read through the string resource, so
            // both must name the same key for this branch to run.
            case "online_reader_data_sync":{

                Boolean onlineDataSyncEnabled = sharedPreferences.getBoolean(
                        getString(R.string.online_reader_data_sync_key), false);
                // Google is the only sign-in provider offered, and the stored switch stays true
                // until onActivityResult reports a failure.
                if (onlineDataSyncEnabled){
                    startActivityForResult(
                            AuthUI.getInstance().createSignInIntentBuilder()
                                    .setAvailableProviders(authProviders)
                                    .build(),
                            1);
                } else {
                    // Sign-out runs asynchronously, and the completion listener takes no action.
                    AuthUI.getInstance()
                            .signOut(getActivity())
                            .addOnCompleteListener(task -> {
                            });
                }
            }
            break;

            default:
                break;
        }
    }
}
