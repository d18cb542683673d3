/*
 * A cache file path plus whether it sits in external cache.
 */
package com.allatra.commons.utils.cache;

import java.io.File;

public class CachedFile {
    public File file = null;
    public boolean locatedInExternalCache = true;
}
