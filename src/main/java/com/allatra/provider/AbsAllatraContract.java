package com.allatra.provider;

import android.net.Uri;

/**
 * Declared package-private, so only classes in com.allatra.provider can implement getAuthorityUri.
 */
public abstract class AbsAllatraContract {
    abstract Uri getAuthorityUri();
}
