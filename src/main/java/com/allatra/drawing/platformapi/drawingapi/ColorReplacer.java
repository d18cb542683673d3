/*
 * Holds a per-color replacement map: getReplacedColor returns the mapped color or its input
 * unchanged, and replaceColor adds, overwrites or, with null, removes a mapping.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.util.Log;
import android.util.SparseArray;

public class ColorReplacer {
    private final SparseArray<Integer> colorDictionary;

    public ColorReplacer() {
        colorDictionary = new SparseArray<Integer>();
    }

    /**
     * @param originalColor
     * @return the replacement color, or originalColor when there is no replacement
     */
    public Integer getReplacedColor(Integer originalColor) {
        if (colorDictionary != null) {
            Integer replacedColor = colorDictionary.get(originalColor, null);
            if (replacedColor != null) {
                if (DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE) Log.i("Allatra", "Replacing color " + originalColor + " with " + replacedColor);
                return replacedColor;
            }
        }
        return originalColor;
    }

    /**
     * Example: after replaceColor(a, b), getReplacedColor(a) returns b; after replaceColor(a,
     * null) it returns a again.
     */
    public void replaceColor(Integer originalColor, Integer toThisOne) {
        if (toThisOne == null) {
            colorDictionary.remove(originalColor);
        } else {
            colorDictionary.put(originalColor, toThisOne);
        }
    }
}
