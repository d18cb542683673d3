package com.telvolor.android.livesdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.ResultReceiver;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Helpers shared by the SDK, its service and its screens.
 */
class Utils {

    /**
     * The receiver that travels to the service (in the app's process): a plain ResultReceiver that
     * hands each result on to the given one, which delivers it on its own handler.
     */
    static ResultReceiver receiverForSending(final ResultReceiver actualReceiver) {
        return new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                actualReceiver.send(resultCode, resultData);
            }
        };
    }

    static int dpToPixels(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Throws for the first null value, naming its position.
     */
    static void ensureNonNull(Object... values) throws LiveSDKException.CheckedNullException {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                throw new LiveSDKException.CheckedNullException("Value " + i + " is null.");
            }
        }
    }

    /**
     * Loads the context's resources in the given locale; a null locale changes nothing.
     */
    static void setLocale(Context context, @Nullable Locale locale) {
        if (locale == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Gives the activity's text the SDK's Nunito font; called before its views are made.
     */
    static void setNunitoFont(Activity activity) {
        activity.getTheme().applyStyle(R.style.LiveNunitoFont, true);
    }
}
