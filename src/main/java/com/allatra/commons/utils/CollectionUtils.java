/*
 * Small collection helpers: the last element of a list, flattening pairs or maps into one HashMap,
 * and a null-or-empty check.
 */
package com.allatra.commons.utils;

import com.allatra.commons.utils.rx.Holder2;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    public static <V> V getLast(@NonNull List<V> list) {
        // An empty list makes this throw IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    /** The pairs' first values as keys of their second values. */
    public static <K, V> Map<K, V> toMap(List<Holder2<K, V>> list) {
        Map<K, V> map = new HashMap<>();
        // For duplicate keys, the last pair's value wins.
        for (Holder2<K, V> pair : list) map.put(pair.var1, pair.var2);
        return map;
    }

    public static <K, V> Map<K, V> toSingleMap(List<Map<K, V>> list) {
        Map<K, V> map = new HashMap<>();
        for (Map<K, V> currentMap : list) {
            // For keys shared between maps, later maps overwrite earlier ones.
            map.putAll(currentMap);
        }
        return map;
    }

    public static boolean isEmpty(Object obj) {
        if (obj == null) return true;
        if (obj instanceof Collection && ((Collection) obj).size() == 0) {
            return true;
        }
        // Any other non-null object, such as a String or an array, is never reported empty.
        return obj instanceof Map && ((Map) obj).size() == 0;
    }
}
