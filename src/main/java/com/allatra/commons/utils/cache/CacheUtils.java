/*
 * Resolves cache locations. It prefers the app's external cache directory and falls back to the
 * internal one. The downloader uses both methods, one to look up a cached file and one to choose
 * where to write.
 */
package com.allatra.commons.utils.cache;

import android.content.Context;

import java.io.File;

public class CacheUtils {
    public static CachedFile getFileFromCache(Context context, String filename) {
        CachedFile file = new CachedFile();

        // try on external cache dir
        if (context.getExternalCacheDir() != null) {
            file.file = new File(context.getExternalCacheDir(), filename);
            file.locatedInExternalCache = true;
        }

        // The internal path is returned even when no file exists there either, so callers must
        // check exists(). For example, if the external dir is present but the file is missing,
        // this returns the internal path with the flag set to false.
        if ((file.file == null) || !file.file.exists()) {
            // try on internal cache dir
            file.file = new File(context.getCacheDir(), filename);
            file.locatedInExternalCache = false;
        }

        return file;
    }

    public static CacheDirectory getAvailableCacheDir(Context context) {
        CacheDirectory result = new CacheDirectory();
        result.file = context.getExternalCacheDir();
        result.isExternal = true;

        if (result.file == null) {
            // внутренняя память
            result.file = context.getCacheDir();
            result.isExternal = false;
        }

        return result;
    }
}
