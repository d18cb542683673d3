/*
 * Wraps a packed ARGB color int and exposes each channel through android.graphics.Color. It can be
 * built from a color string, a raw int, a color resource, float channels, or per-channel offsets
 * from another Shade. The hex string is kept only when the color came from a string; otherwise
 * toString derives it on first use and caches it.
 */
package com.allatra.ui.views.view;

import android.content.Context;
import android.graphics.Color;

import com.allatra.ui.utils.UIUtils;

public class Shade {

    ///////////////////////////
    /////////// FIELDS
    ///////////////////////////
    private final int dec;
    /**
     * Set only by the String constructor or lazily by toString.
     */
    private String hex;

    ///////////////////////////
    /////////// METHODS
    ///////////////////////////
    public Shade(String color) {
        hex = color;
        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
        dec = Color.parseColor(color);
    }

    public Shade(int color) {
        dec = color;
    }

    public Shade(Context context, int color) {
        // color is a resource id, resolved against the context's resources.
        dec = context.getResources().getColor(color);
    }

    public Shade(float a, float r, float g, float b) {
        // Each float is truncated to int before packing, e.g. 127.9 becomes 127.
        dec = Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    public Shade(Shade initShade, Integer a, Integer r, Integer g, Integer b) {
        // Null offsets count as zero, and each offset is added to the matching channel of
        // initShade, e.g. alpha 200 with a = 30 gives 230.
        a = a == null ? 0 : a;
        r = r == null ? 0 : r;
        g = g == null ? 0 : g;
        b = b == null ? 0 : b;
        dec = Color.argb(initShade.a() + a, initShade.r() + r, initShade.g() + g, initShade.b() + b);
    }

    ///////////////////////////
    /////////// GETTERS
    ///////////////////////////
    public int getDec() {
        return dec;
    }

    public int a() {
        return Color.alpha(dec);
    }

    public int r() {
        return Color.red(dec);
    }

    public int g() {
        return Color.green(dec);
    }

    public int b() {
        return Color.blue(dec);
    }

    ///////////////////////////
    /////////// COMMON METHODS
    ///////////////////////////
    @Override
    public String toString() {
        // The hex text is computed once and cached in the field.
        if (hex == null) {
            hex = UIUtils.hexFromDec(dec);
        }
        return "Shade{" +
                hex +
                '}';
    }
}
