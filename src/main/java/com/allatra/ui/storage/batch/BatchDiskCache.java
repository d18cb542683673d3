/*
 * Disk cache for command batches in a batch_cache folder, capped at 100 MB. It turns each URL into
 * a file-safe key before every read, write or lookup.
 */
package com.allatra.ui.storage.batch;

import android.net.Uri;

import com.allatra.ui.storage.DiskCache;

import java.io.File;
import java.io.InputStream;

public class BatchDiskCache extends DiskCache {

    public BatchDiskCache(File parent) {
        super(parent);
    }

    @Override
    public boolean put(String key, InputStream stream) {
        return super.put(urlToKey(key), stream);
    }

    @Override
    public InputStream get(String key) {
        return super.get(urlToKey(key));
    }

    @Override
    public boolean contains(String key) {
        return super.contains(urlToKey(key));
    }

    private String urlToKey(String key) {
        key = Uri.parse(key)
                .getEncodedPath()
                .replace("android_asset", "")
                .replaceAll("/|\\.", "_")
                .toLowerCase()
                .replaceAll("[^a-z0-9_-]", "_");
        // Example: path /android_asset/ui/main.bin becomes __ui_main_bin. Keys are limited to
        // lowercase letters, digits, underscore and hyphen, and longer keys keep only their last
        // 64 characters.
        return key.length() > 64 ? key.substring(key.length() - 64) : key;
    }

    @Override
    protected String getCacheSubdir() {
        return "batch_cache";
    }

    @Override
    protected long getMaxCacheSize() {
        return 100L * 1024 * 1024;//100Mb
    }
}
