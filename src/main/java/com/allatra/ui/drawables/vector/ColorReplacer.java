/*
 * Replaces colors by exact int value: each original Shade is keyed by its getDec() value, and
 * lookups return the mapped Shade's value or the input color unchanged.
 */
package com.allatra.ui.drawables.vector;

import android.util.SparseArray;

import com.allatra.ui.views.view.Shade;

import java.util.Map;

public class ColorReplacer {
    private final SparseArray<Shade> colors = new SparseArray<>();

    public ColorReplacer() {
    }

    public ColorReplacer(Map<Shade, Shade> colors) {
        replaceColors(colors);
    }

    public int getReplacedColor(int originalColor) {
        Shade shade = colors.get(originalColor, null);
        if (shade != null) {
            return shade.getDec();
        } else {
            return originalColor;
        }
    }

    public void replaceColors(Map<Shade, Shade> colors) {
        if (colors == null) {
            return;
        }
        // A non-null map discards every earlier mapping first; a null map leaves them all in
        // place.
        this.colors.clear();
        for (Map.Entry<Shade, Shade> entry : colors.entrySet()) {
            replaceColor(entry.getKey(), entry.getValue());
        }
    }

    public void replaceColor(Shade originalColor, Shade newColor) {
        // A second mapping for the same int color overwrites the first.
        colors.put(originalColor.getDec(), newColor);
    }
}
