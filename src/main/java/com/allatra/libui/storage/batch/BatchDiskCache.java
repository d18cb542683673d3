/*
 * Disk cache for batch files, stored under batch_cache with at most 100 MiB. It turns each URL
 * into a file-safe key before every put, get and contains.
 */
package com.allatra.libui.storage.batch;

import android.net.Uri;

import com.allatra.libui.storage.DiskCache;

import java.io.File;
import java.io.InputStream;

public class BatchDiskCache extends DiskCache {

    public BatchDiskCache(final File cacheDir) {
        super(cacheDir);
    }

    @Override
    public boolean put(final String batchUrl, final InputStream body) {
        return super.put(urlToKey(batchUrl), body);
    }

    @Override
    public InputStream get(final String batchUrl) {
        return super.get(urlToKey(batchUrl));
    }

    @Override
    public boolean contains(final String batchUrl) {
        return super.contains(urlToKey(batchUrl));
    }

    private String urlToKey(String batchUrl) {
        String key = Uri.parse(batchUrl).getEncodedPath().replace("android_asset", "").replaceAll("/|\\.", "_").toLowerCase().replaceAll("[^a-z0-9_-]", "_");
        // DiskLruCache keys may be at most 64 characters, so longer keys keep their last 64, where
        // the file name is.
        return key.length() > 64 ? key.substring(key.length() - 64) : key;
    }

	@Override
	protected String getCacheSubdir() {
		return "batch_cache";
	}

	@Override
	protected long getMaxCacheSize() {
		return 100 * 1024 * 1024;
	}
}
