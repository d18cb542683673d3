/*
 * Maps source colors to replacement colors, keyed by each source Shade's getDec value in a
 * SparseArray. The constructors and replaceColors fill the map. getReplacedColor then swaps a
 * color if it has an entry and otherwise returns it unchanged. A later entry for the same source
 * overwrites the earlier one.
 */
package com.allatra.libui.drawables.vector;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.allatra.libui.views.view.Shade;

import java.util.Map;

public class ColorReplacer {
    private final SparseArray<Shade> colors = new SparseArray<>();

    public ColorReplacer() {
    }

    public ColorReplacer(@Nullable Map<Shade, Shade> replaceColors) {
        if (replaceColors != null) {
            replaceColors(replaceColors);
        }
    }

    /**
     * For example, after mapping a source whose getDec is X to a destination whose getDec is Y,
     * getReplacedColor(X) returns Y and any other input comes back as is.
     */
    public int getReplacedColor(int color) {
        Shade replaced = colors.get(color, null);
        if (replaced != null) {
            return replaced.getDec();
        } else {
            return color;
        }
    }

    public void replaceColors(Map<Shade, Shade> replaceColors) {
        for (Map.Entry<Shade, Shade> entry : replaceColors.entrySet()) {
            replaceColor(entry.getKey(), entry.getValue());
        }
    }

    public void replaceColor(Shade colorSource, Shade colorDest) {
        // A null destination deletes the source's mapping instead of storing null, so
        // getReplacedColor falls back to the original color.
        if (colorDest == null) {
            colors.remove(colorSource.getDec());
        } else {
            colors.put(colorSource.getDec(), colorDest);
        }
    }
}
