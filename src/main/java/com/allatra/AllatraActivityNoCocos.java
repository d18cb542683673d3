/*
 * Base activity without the cocos engine that picks and locks the screen orientation in onCreate.
 * It chooses landscape when the ForceLandscape extra is set, when the SPID is 1015, or when the
 * smallest screen side reaches 552dp, and portrait otherwise.
 */
package com.allatra;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.allatra.service.Settings;

public abstract class AllatraActivityNoCocos extends Activity {
    private boolean mIsLandscape = false;
    private boolean mForceLandscape = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mForceLandscape = getIntent().getBooleanExtra("ForceLandscape", false); 
        detectAndSetOrientation();
    }

    protected void detectAndSetOrientation() {
        detectOrientation();
        // The forced flag overrides detection, and isLandscape reports it as well.
        if (mIsLandscape || mForceLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Log.i("Allatra", "AllatraActivity orientation=" + (!mIsLandscape && !mForceLandscape ? "Portrait" : "Landscape"));
    }

    private void detectOrientation() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        //SPID 1015 always uses landscape; otherwise large screens (smallest width >= 552dp) do
        if (Settings.getSPID(AllatraActivityNoCocos.this).equals("1015")) {
             mIsLandscape = true;
        } else {
            // Pixels over density gives dp: 600x1024 at density 1.0 gives 600 and landscape, while
            // 720x1280 at 2.0 gives 360 and portrait.
            mIsLandscape = Math.min(metrics.heightPixels, metrics.widthPixels) / metrics.density >= 552;
        }
    }

    /**
     * The signature fits a layout onClick handler, which closes the activity.
     */
    public void onBack(View v) {
        finish();
    }

    /**
     * True if either the detected flag or the forced flag is set.
     */
    public boolean isLandscape() {
        return mIsLandscape || mForceLandscape;
    }
}
