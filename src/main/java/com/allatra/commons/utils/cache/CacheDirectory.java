/*
 * Holds a cache directory and whether it is the external one.
 */
package com.allatra.commons.utils.cache;

import java.io.File;

public class CacheDirectory {
    public File file = null;
    public boolean isExternal = true;
}
