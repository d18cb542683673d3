/*
 * Reads the analytics API key from string resources once, at construction, and hands out that
 * stored value; the application gives it to the commons library.
 */
package com.allatra;

import android.content.Context;

import com.allatra.commons.CommonDefaults;
import com.allatra.libqoocotalk.R;

public class AllatraCommonDefaults implements CommonDefaults {
    private final String flurryApiKey;

    public AllatraCommonDefaults(Context context) {
        flurryApiKey = context.getResources().getString(R.string.flurry_api_key);
    }

    @Override public String getFlurryApiKey() {
        return flurryApiKey;
    }
}
