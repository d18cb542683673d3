/*
 * Contract for a cache keyed by URL strings that can report whether its storage is usable.
 */
package com.allatra.libui.storage;

public interface Cache<T> {

    boolean isAvailable();

    boolean put(String batchUrl, T value);

    T get(String batchUrl);

    boolean contains(String batchUrl);

}
