/*
 * Pairs a map with a recency list. put inserts the key at index 0 and get moves it there, so
 * getLastKey and getLast give the newest entry that was put or read, and getKey(i) counts from the
 * newest. The methods ending in Last throw IndexOutOfBoundsException when the list is empty.
 */
package com.allatra.libui.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderedCache<K, V> {

    private Map<K, V> cache = new HashMap<>();
    private List<K> order = new ArrayList<>();

    public boolean contains(K key) {
        return cache.containsKey(key);
    }

    public void put(K key, V value) {
        // Putting an existing key again adds a second list entry, so size can exceed the map's
        // entry count.
        order.add(0, key);
        cache.put(key, value);
    }

    public V get(K key) {
        if (order.contains(key) || cache.containsKey(key)) {
            order.remove(key);
            order.add(0, key);

            return cache.get(key);
        }

        return null;
    }

    public V getWithoutReordering(K key) {
        return cache.get(key);
    }

    public V getLast() {
        return cache.get(getLastKey());
    }

    public K getLastKey() {
        return order.get(0);
    }

    public K getKey(int index) {
        return order.get(index);
    }

    public void removeLast() {
        remove(getLastKey());
    }

    public void remove(K key) {
        order.remove(key);
        cache.remove(key);
    }

    public void removeLastFromOrder() {
        removeFromOrder(getLastKey());
    }

    public void removeFromOrder(K key) {
        order.remove(key);
    }

    public int size() {
        return order.size();
    }
}
