/*
 * Maps colors to replacement colors in a SparseArray keyed by color value. Lookups return the
 * original color when no replacement is registered, and passing null as the replacement removes
 * the mapping.
 */
package com.allatra.platformapi.drawingapi;

import android.util.Log;
import android.util.SparseArray;

public class ColorReplacer {

    private final SparseArray<Integer> colorDictionary = new SparseArray<>();

    public Integer getReplacedColor(Integer originalColor) {
        Integer replacementColor = null;
        if(null != colorDictionary) {
            replacementColor = this.colorDictionary.get(originalColor, null);
            if(null != replacementColor) {
                // The replacement is logged only at VERBOSE logging.
                if (DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE )
                    Log.i("Allatra", "Replacing color " + originalColor + " with " + replacementColor);
                return replacementColor;
            } else{
                return originalColor;
            }
        } else {
            return originalColor;
        }
    }

    public void replaceColor(Integer color, Integer replacementColor) {
        if(null == replacementColor) { // remove replacement
            this.colorDictionary.remove(color);
        } else {

            // Putting again for the same color overwrites its earlier replacement.
            this.colorDictionary.put(color, replacementColor);
        }

    }
}
