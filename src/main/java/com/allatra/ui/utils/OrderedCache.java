/*
 * Map from keys to values, plus a recency list whose index 0 holds the most recently put or
 * fetched key. get moves a key to the front and getWithoutReordering does not, and every "last"
 * method acts on index 0.
 */
package com.allatra.ui.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderedCache<K, V> {
    private Map<K, V> cache;
    private List<K> order;

    public OrderedCache() {
        cache = new HashMap<>();
        order = new ArrayList<>();
    }

    public boolean contains(K key) {
        return cache.containsKey(key);
    }

    public void put(K key, V value) {
        order.add(0, key);
        cache.put(key, value);
    }

    public V get(K key) {
        // Returns null only when the key is in neither structure. A key dropped only from order by
        // removeFromOrder is put back at the front here.
        if (!order.contains(key) && !cache.containsKey(key)) {
            return null;
        } else {
            order.remove(key);
            order.add(0, key);
            return cache.get(key);
        }
    }

    public V getWithoutReordering(K key) {
        return cache.get(key);
    }

    public V getLast() {
        return cache.get(getLastKey());
    }

    public K getLastKey() {
        // Throws IndexOutOfBoundsException when order is empty.
        return order.get(0);
    }

    public K getKey(int position) {
        return order.get(position);
    }

    public Collection<V> values() {
        return cache.values();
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

    /**
     * Leaves the value in cache, so contains, getWithoutReordering and values still see it, while
     * size no longer counts it.
     */
    public void removeFromOrder(K key) {
        order.remove(key);
    }

    public int size() {
        // Counts order entries, not cache entries.
        return order.size();
    }

    public void clear() {
        order.clear();
        cache.clear();
    }
}
