/*
 * Keeps values in an Android LruCache with an entry count taken from the subclass. That count is
 * read in the constructor before subclass fields are set, so getCacheSize must not depend on them.
 */
package com.allatra.ui.storage;

import android.util.LruCache;

public abstract class MemoryCache<T> implements Cache<T> {

    private final LruCache<String, T> cache;

    protected MemoryCache() {
        cache = new LruCache<>(getCacheSize());
    }

    protected abstract int getCacheSize();

    @Override
    public boolean isAvailable() {
        return cache != null;
    }

    @Override
    public boolean put(String key, T value) {
        // LruCache.put returns the previous value, so this is true only when an existing key was
        // replaced.
        return cache.put(key, value) != null;
    }

    @Override
    public T get(String key) {
        return cache.get(key);
    }

    @Override
    public boolean contains(String key) {
        return cache.get(key) != null;
    }
}
