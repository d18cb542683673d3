/*
 * Maps string ids to views and gives each string id one Android-generated native id. `put` creates
 * that native id the first time an id is seen and reuses it on later puts. `remove` drops only the
 * view, so the id's native id stays until `clear`.
 */
package com.allatra.ui.screen;

import android.view.View;

import com.allatra.commons.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ViewRegistry {

    private Map<String, View> viewRegistry = new HashMap<>();
    private Map<String, Integer> idRegistry = new HashMap<>();

    private int idCounter = 1000;

    public void put(String id, View view) {
        viewRegistry.put(id, view);
        // Generating the id only once means re-putting a view under the same string id gives it
        // the same native id, so lookups by native id stay stable.
        if (!idRegistry.containsKey(id)) {
            int nativeId = View.generateViewId();
            idRegistry.put(id, nativeId);
        }
        int nativeId = idRegistry.get(id);
        view.setId(nativeId);
    }

    public View get(String id) {
        return viewRegistry.get(id);
    }

    public int getNativeId(String id) {
        // A null id, or one that was never put, gives View.NO_ID instead of a map lookup.
        if (id == null || !idRegistry.containsKey(id)) {
            return View.NO_ID;
        }
        return idRegistry.get(id);
    }

    public void remove(String id) {
        // The native id stays mapped, so a later put with this string id reuses it.
        viewRegistry.remove(id);
    }

    public Set<String> keySet() {
        return viewRegistry.keySet();
    }

    public Set<Map.Entry<String, View>> entrySet() {
        return viewRegistry.entrySet();
    }

    public boolean isEmpty() {
        return viewRegistry.isEmpty();
    }

    public void clear() {
        viewRegistry.clear();
        idRegistry.clear();
        idCounter = 1000;
    }

    public String logKeys() {
        return LogUtils.setToReadable(viewRegistry.keySet());
    }

}
