/*
 * Maps string view ids to live views and to the integer Android ids given to those views. A string
 * id keeps the same native id across repeated puts and removals until clear is called.
 */
package com.allatra.libui.screen;

import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;

import com.allatra.commons.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ViewRegistry {
    private Map<String, View> viewRegistry = new HashMap<>();
    private Map<String, Integer> idRegistry = new HashMap<>();
    /**
     * Fallback id source for platforms below API 17, reset to 1000 by clear.
     */
    private int idCounter = 1000;

    public void put(String id, View view) {
        viewRegistry.put(id, view);
        // The native id is assigned only the first time an id is seen. Before API 17, "a" then "b"
        // get 1000 and 1001, and putting "a" again reuses 1000.
        if (!idRegistry.containsKey(id)) {
            if (Build.VERSION.SDK_INT >= 17) {
                idRegistry.put(id, View.generateViewId());
            } else {
                idRegistry.put(id, idCounter);
                idCounter++;
            }
        }
        view.setId(idRegistry.get(id));
    }

    public View get(String id) {
        return viewRegistry.get(id);
    }

    // Allowed nullable id
    public int getNativeId(@Nullable String id) {
        // Unknown or null ids map to View.NO_ID instead of throwing.
        if (id == null || !idRegistry.containsKey(id)) {
            return View.NO_ID;
        }
        return idRegistry.get(id);
    }

    public void remove(String id) {
        // Only the view is dropped. Its native id stays, so a later put with the same id restores
        // it.
        viewRegistry.remove(id);
    }

    public Set<String> keySet() {
        return viewRegistry.keySet();
    }

    public Set<Map.Entry<String, View>> entrySet() {
        return viewRegistry.entrySet();
    }

    /**
     * Checks only the view map, so ids kept after remove do not count.
     */
    public boolean isEmpty() {
        return viewRegistry.isEmpty();
    }

    /**
     * Resets the view map, the id map and the fallback counter together, so numbering starts again
     * at 1000.
     */
    public void clear() {
        viewRegistry.clear();
        idRegistry.clear();
        idCounter = 1000;
    }

    public String logKeys() {
        return LogUtils.setToReadable(viewRegistry.keySet());
    }

}
