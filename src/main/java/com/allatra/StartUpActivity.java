/*
 * Entry activity that closes at once when other tracked activities already exist. Otherwise it
 * launches the intent from Settings.getLimAppIntent for a result, and finishes when any result
 * returns.
 */
package com.allatra;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.allatra.service.Settings;

public class StartUpActivity extends AllatraActivityNoCocos {
    private static final int START_LIM_HOME_REQUEST = 4;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Allatra", "StartUpActivity.OnCreate()");

        // The application's created callback has already added this activity, so a size above 1
        // means another activity is alive.
        if (AbsAllatraApplication.getStack().size() > 1) {
            AbsAllatraApplication.logTrackedActivities();
            finish();
        } else {
            startActivityForResult(Settings.getLimAppIntent(this), START_LIM_HOME_REQUEST);
        }
    }

    @Override public void onResume() {
        super.onResume();
        Log.d("Allatra", "StartUpActivity.OnResume()");
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Allatra", "StartUpActivity.onActivityResult()");
        finish();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        Log.d("Allatra", "StartUpActivity.onDestroy()");
    }
}
