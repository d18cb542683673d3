/*
 * Common contract for string-keyed caches, implemented by the disk and memory caches.
 */
package com.allatra.ui.storage;

public interface Cache<T> {
    boolean isAvailable();

    boolean put(String key, T value);

    T get(String key);

    boolean contains(String key);
}
