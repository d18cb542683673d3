/*
 * Keeps values in an Android LruCache whose capacity, counted in entries because sizeOf is not
 * overridden, comes from the subclass.
 */
package com.allatra.libui.storage;

import android.util.LruCache;

public abstract class MemoryCache<T> implements Cache<T> {

    private final LruCache<String, T> cache;

    protected MemoryCache() {
        cache = new LruCache<>(getCacheSize());
    }

    public boolean isAvailable() {
        return cache != null;
    }

    public boolean put(final String batchUrl, final T value) {
        // LruCache.put returns the previous value, so true means an existing entry was replaced.
        return cache.put(batchUrl, value) != null;
    }

    public T get(final String batchUrl) {
        return cache.get(batchUrl);
    }

    public boolean contains(final String batchUrl) {
        return cache.get(batchUrl) != null;
    }

    protected abstract int getCacheSize();
}
