/* Stand-in for the Cocos2d-x engine: see Cocos2dxActivity. The engine's key-value store, in memory. */
package org.cocos2dx.lib;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxLocalStorage {
    private static final Map<String, String> items = new HashMap<>();

    public static void setItem(String key, String value) {
        items.put(key, value);
    }
}
