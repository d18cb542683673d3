/*
 * Wraps a colour as a packed ARGB int. It can be built from a hex string, an int, four channel
 * floats, or another Shade plus per-channel offsets. Only the string constructor keeps the hex
 * text, and toString derives and caches it in other cases.
 */
package com.allatra.libui.views.view;

import android.graphics.Color;
import android.support.annotation.Nullable;

import com.allatra.libui.utils.UIUtils;

public class Shade {
    private String hex;
    private final int dec;

    public Shade(String color) {
        hex = color;
        dec = Color.parseColor(color);
    }

    public Shade(int color) {
        dec = color;
    }

    /**
     * Each float is truncated to int before packing, so 127.9 becomes 127.
     */
    public Shade(float a, float r, float g, float b) {
        dec = Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /**
     * @param shade - initial shade
     * @param a     - alpha
     * @param r     - red
     * @param g     - green
     * @param b     - blue
     */
    public Shade(Shade shade, @Nullable Integer a, @Nullable Integer r, @Nullable Integer g, @Nullable Integer b) {
        if (a == null) {
            a = 0;
        }
        if (r == null) {
            r = 0;
        }
        if (g == null) {
            g = 0;
        }
        if (b == null) {
            b = 0;
        }

        // Offsets are added to the base channels, with null counting as 0: alpha 100 with a = 50
        // gives alpha 150.
        dec = Color.argb(shade.a() + a, shade.r() + r, shade.g() + g, shade.b() + b);
    }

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

    @Override
    public String toString() {
        if (hex == null) {
            hex = UIUtils.hexFromDec(dec);
        }

        return "Shade{" + hex + "}";
    }
}
