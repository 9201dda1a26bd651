/*
 * An activity with no layout that reports success and closes in onCreate.
 */
package rk.com.mangaspace;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the ad screen: no ad service is rebuilt here. It shows nothing and finishes at
 * once with RESULT_OK, so each caller goes on from its onActivityResult as after an ad.
 */
public class ShowAdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set before finish so that it is the one delivered to the starting
        // activity.
        setResult(RESULT_OK);
        finish();
    }
}
