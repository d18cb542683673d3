/*
 * Holds the content provider authority URI in a static instance that init sets during application
 * startup. getAuthorityUri reads through get, which calls assertNonNull on the instance before
 * returning its URI.
 */
package com.allatra;

import android.net.Uri;

import com.allatra.commons.utils.assertions.Assertions;

public class AllatraTalkCore {
    private static AllatraTalkCore INSTANCE;

    private final Uri authorityUri;

    public static void init(Uri authorityUri) {
        if (Assertions.assertNull(INSTANCE)) return;
        INSTANCE = new AllatraTalkCore(authorityUri);
    }

    public AllatraTalkCore(Uri authorityUri) {
        this.authorityUri = authorityUri;
    }

    //Getters
    public static Uri getAuthorityUri() {
        return get().authorityUri;
    }

    private static AllatraTalkCore get() {
        Assertions.assertNonNull(INSTANCE);
        return INSTANCE;
    }
}
