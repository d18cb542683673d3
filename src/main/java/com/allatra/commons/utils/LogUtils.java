/*
 * Turns Android framework values, arrays and collections into short strings for debug logging.
 * Integer codes such as visibility, measure-spec mode, drawable state, save flags and scroll state
 * are mapped to names by switches, with a fallback for values not listed. The collection
 * formatters append ", " after every element and then call closeCollection, which removes the
 * final separator and adds the closing brace. printChildVisibility writes to Timber instead of
 * returning a string.
 */
package com.allatra.commons.utils;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class LogUtils {
    /**
     * date is epoch milliseconds; DateFormat.getInstance() formats it in the default locale's
     * short date and time style.
     */
    public static String dateToReadable(long date) {
        return DateFormat.getInstance().format(new Date(date));
    }

    /**
     * Splits ms into whole minutes, the seconds left over and the millisecond remainder, none of
     * them padded: 125007 ms gives 2, 125 - 120 = 5 and 7, so "2:5.7". Minutes are not capped at
     * an hour.
     */
    public static String timeToReadable(long ms) {
        long mins = TimeUnit.MILLISECONDS.toMinutes(ms);
        long secs = TimeUnit.MILLISECONDS.toSeconds(ms) - TimeUnit.MINUTES.toSeconds(mins);
        return String.format("%s:%s.%s", mins, secs, ms % 1000);
    }

    /**
     * Logs one line per direct child, not deeper descendants, between two star rules: elevation, Z
     * in parentheses, alpha after "a", then the visibility name and the class simple name, e.g.
     * "4.0(4.0) a1.0 VISIBLE TextView".
     */
    public static void printChildVisibility(ViewGroup v) {
        Timber.d("**********");
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            Timber.d("%s(%s) a%s %s %s", child.getElevation(), child.getZ(), child.getAlpha(), LogUtils.visibilityToReadable(child.getVisibility()), child.getClass().getSimpleName());
        }
        Timber.d("**********");
    }

    /**
     * (FLAG | flags) == flags holds only when every bit of the constant is already set in flags.
     * Each matched name ends with "|", the last one included, and the hinting check always adds
     * either HINTING_ON| or HINTING_OFF|, so the result is never empty.
     */
    public static String paintFlagsToReadable(int flags) {
        StringBuilder result = new StringBuilder();
        if ((Paint.ANTI_ALIAS_FLAG | flags) == flags) {
            result.append("ANTI_ALIAS_FLAG|");
        }
        if ((Paint.DEV_KERN_TEXT_FLAG | flags) == flags) {
            result.append("DEV_KERN_TEXT_FLAG|");
        }
        if ((Paint.DITHER_FLAG | flags) == flags) {
            result.append("DITHER_FLAG|");
        }
        if ((Paint.EMBEDDED_BITMAP_TEXT_FLAG | flags) == flags) {
            result.append("EMBEDDED_BITMAP_TEXT_FLAG|");
        }
        if ((Paint.FAKE_BOLD_TEXT_FLAG | flags) == flags) {
            result.append("FAKE_BOLD_TEXT_FLAG|");
        }
        if ((Paint.FILTER_BITMAP_FLAG | flags) == flags) {
            result.append("FILTER_BITMAP_FLAG|");
        }
        if ((Paint.HINTING_ON | flags) == flags) {
            result.append("HINTING_ON|");
        } else {
            result.append("HINTING_OFF|");
        }
        if ((Paint.LINEAR_TEXT_FLAG | flags) == flags) {
            result.append("LINEAR_TEXT_FLAG|");
        }
        if ((Paint.STRIKE_THRU_TEXT_FLAG | flags) == flags) {
            result.append("STRIKE_THRU_TEXT_FLAG|");
        }
        if ((Paint.SUBPIXEL_TEXT_FLAG | flags) == flags) {
            result.append("SUBPIXEL_TEXT_FLAG|");
        }
        if ((Paint.UNDERLINE_TEXT_FLAG | flags) == flags) {
            result.append("UNDERLINE_TEXT_FLAG|");
        }

        return result.toString();
    }

    public static String matrixToReadable(Matrix matrix) {
        // getValues fills all nine entries of the 3x3 matrix; only the scale, translate and skew
        // pairs are printed, followed by a trailing space, and the perspective row is left out.
        float[] output = new float[9];
        matrix.getValues(output);
        return String.format("scl[%s %s] tr[%s %s] skw[%s %s] ", output[Matrix.MSCALE_X], output[Matrix.MSCALE_Y],
            output[Matrix.MTRANS_X], output[Matrix.MTRANS_Y], output[Matrix.MSKEW_X], output[Matrix.MSKEW_Y]);
    }

    /**
     * Unlisted codes return "Unknown " plus the number, so 9 gives "Unknown 9".
     */
    public static String commandBatchCommandToReadable(int cmd) {
        switch (cmd) {
            case 1:
                return "1: Save";
            case 2:
                return "2: Restore";
            case 3:
                return "3: Draw Path";
            case 4:
                return "4: Concat";
            case 5:
                return "5: Save";
            case 6:
                return "6: Save Alpha";
            case 7:
                return "7: clip";
            default:
                return "Unknown " + cmd;
        }
    }

    /**
     * coef is a fraction: 0.1234f becomes 12.34 and prints as "12.34%", the doubled %% giving a
     * literal percent sign.
     */
    public static String toPercent(float coef) {
        return String.format("%.02f%%", coef * 100);
    }

    public static String getReadableHex(Object o) {
        return Integer.toHexString(o.hashCode());
    }

    /**
     * Null gives "[null]". Otherwise the array's hashCode, which for arrays is the identity hash,
     * is printed in hex before the bracketed elements, so two arrays with equal contents can be
     * told apart; an empty array gives the hash and "[]".
     */
    public static String floatArrayToReadable(float[] arr) {
        StringBuilder sb = new StringBuilder();
        if (arr == null) {
            sb.append("[null]");
            return sb.toString();
        }

        sb.append(Integer.toHexString(arr.hashCode()));
        sb.append("[");
        for (int i = 0; i < arr.length; i++) {
            sb.append(arr[i]);
            if (i < arr.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Same layout as floatArrayToReadable, for short elements.
     */
    public static String shortArrayToReadable(short[] arr) {
        StringBuilder sb = new StringBuilder();
        if (arr == null) {
            sb.append("[null]");
            return sb.toString();
        }

        sb.append(Integer.toHexString(arr.hashCode()));
        sb.append("[");
        for (int i = 0; i < arr.length; i++) {
            sb.append(arr[i]);
            if (i < arr.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Takes the full measure spec: getMode masks off the size bits before the switch, so a spec
     * from MeasureSpec.makeMeasureSpec maps to one of the three names.
     */
    public static String measureSpecModeToReadable(int spec) {
        switch (View.MeasureSpec.getMode(spec)) {
            case View.MeasureSpec.EXACTLY:
                return "EXACTLY";
            case View.MeasureSpec.UNSPECIFIED:
                return "UNSPECIFIED";
            case View.MeasureSpec.AT_MOST:
                return "AT_MOST";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Each id goes through drawableStateToReadable, so unknown ids appear as decimal numbers; an
     * empty array gives "{}".
     */
    public static String drawableStatesToReadable(int[] states) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (int state : states) {
            sb.append(LogUtils.drawableStateToReadable(state));
            sb.append(", ");
        }
        closeCollection(sb);

        return sb.toString();
    }

    /**
     * Only the framework attribute ids listed are named; any other id is returned as its decimal
     * value.
     */
    public static String drawableStateToReadable(int state) {
        switch (state) {
            case android.R.attr.state_above_anchor:
                return "above_anchor";
            case android.R.attr.state_accelerated:
                return "accelerated";
            case android.R.attr.state_activated:
                return "activated";
            case android.R.attr.state_active:
                return "active";
            case android.R.attr.state_checkable:
                return "checkable";
            case android.R.attr.state_checked:
                return "checked";
            case android.R.attr.state_empty:
                return "empty";
            case android.R.attr.state_enabled:
                return "enabled";
            case android.R.attr.state_expanded:
                return "expanded";
            case android.R.attr.state_first:
                return "first";
            case android.R.attr.state_focused:
                return "focused";
            case android.R.attr.state_hovered:
                return "hovered";
            case android.R.attr.state_last:
                return "last";
            case android.R.attr.state_long_pressable:
                return "long_pressable";
            case android.R.attr.state_middle:
                return "middle";
            case android.R.attr.state_multiline:
                return "multiline";
            case android.R.attr.state_pressed:
                return "pressed";
            case android.R.attr.state_selected:
                return "selected";
            case android.R.attr.state_single:
                return "single";
            case android.R.attr.state_window_focused:
                return "window_focused";
            case android.R.attr.state_drag_can_accept:
                return "drag_can_accept";
            case android.R.attr.state_drag_hovered:
                return "drag_hovered";
            default:
                return String.valueOf(state);
        }
    }

    /**
     * Converts to milliseconds with two decimals, dividing in float: 1234567 ns gives 1.234567 and
     * prints "1.23".
     */
    public static String nanosToReadable(long nanos) {
        return String.format("%.02f", nanos / 1000000f);
    }

    /**
     * Each attribute appears as "name: value" in index order.
     */
    public static String attrsToReadable(AttributeSet attrs) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            sb.append(attrs.getAttributeName(i));
            sb.append(": ");
            sb.append(attrs.getAttributeValue(i));
            sb.append(", ");
        }
        closeCollection(sb);

        return sb.toString();
    }

    /**
     * The set is copied into an ArrayList for listToReadable, so element order is that of the
     * set's iterator.
     */
    public static String setToReadable(Set set) {
        if (set == null) {
            return "Set{null}";
        }
        return listToReadable(new ArrayList(set));
    }

    /**
     * SparseArray index order is ascending key order. Each value is shown as its class simple
     * name, "::" and its hash in hex rather than its toString.
     */
    public static String sparseToReadable(SparseArray sparse) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (int i = 0; i < sparse.size(); i++) {
            sb.append(sparse.keyAt(i));
            sb.append(": ");
            sb.append(sparse.valueAt(i).getClass().getSimpleName());
            sb.append("::");
            sb.append(getReadableHex(sparse.valueAt(i)));
            sb.append(", ");
        }
        closeCollection(sb);

        return sb.toString();
    }

    public static String mapToReadable(Map map) {
        if (map == null) {
            return "Map{null}";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (Object entry : map.entrySet()) {
            Map.Entry en = (Map.Entry) entry;
            sb.append(en.getKey());
            sb.append(": ");
            // List values are expanded by listToReadable into nested braces; other values go
            // through StringBuilder.append(Object), which writes "null" for a null value.
            if (en.getValue() instanceof List) {
                sb.append(listToReadable((List) en.getValue()));
            } else {
                sb.append(en.getValue());
            }
            sb.append(", ");
        }
        closeCollection(sb);

        return sb.toString();
    }

    /**
     * A null list gives "{null}" and an empty one "{}".
     */
    public static String listToReadable(List list) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if (list == null) {
            sb.append("null}");
            return sb.toString();
        }

        for (Object obj : list) {
            sb.append(obj.toString());
            sb.append(", ");
        }
        closeCollection(sb);

        return sb.toString();
    }

    /**
     * Arrays.toString uses square brackets and returns "null" for a null array, unlike the brace
     * style of the collection formatters.
     */
    public static String arrayToReadable(Object[] array) {
        return Arrays.toString(array);
    }

    public static String strArrayToReadable(String[] array) {
        return Arrays.toString(array);
    }

    /**
     * Callers append ", " after every element, so the last comma is the final separator: deleting
     * it and the space after it, then adding "}", turns "{a, b, " into "{a, b}". With no elements
     * the builder holds only "{", no comma is found and the result is "{}".
     */
    private static void closeCollection(StringBuilder builder) {
        int lastComma = builder.lastIndexOf(",");
        if (lastComma > 0) {
            //remove last comma
            builder.delete(lastComma, lastComma + 2);
        }
        builder.append("}");
    }

    // values of the Canvas save flags
    public static String saveLayerToReadable(int flags) {
        // Only exact single values match; 31 is the sum 1+2+4+8+16 of the other five, and a mix
        // such as 3 returns "UNKNOWN".
        switch (flags) {
            case 31:
                return "ALL_SAVE_FLAG";
            case 2:
                return "CLIP_SAVE_FLAG";
            case 16:
                return "CLIP_TO_LAYER_SAVE_FLAG";
            case 8:
                return "FULL_COLOR_LAYER_SAVE_FLAG";
            case 4:
                return "HAS_ALPHA_LAYER_SAVE_FLAG";
            case 1:
                return "MATRIX_SAVE_FLAG";
            default:
                return "UNKNOWN";
        }
    }

    public static String scrollStateToReadable(int state) {
        switch (state) {
            case 1:
                return "SCROLL_STATE_DRAGGING";
            case 0:
                return "SCROLL_STATE_IDLE";
            case 2:
                return "SCROLL_STATE_SETTLING";
            default:
                return "UNKNOWN";
        }
    }

    public static String visibilityToReadable(int visibility) {
        switch (visibility) {
            case View.GONE:
                return "GONE";
            case View.INVISIBLE:
                return "INVISIBLE";
            case View.VISIBLE:
                return "VISIBLE";
            default:
                return "UNKNOWN";
        }
    }
}
