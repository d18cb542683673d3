/*
 * Represents a size paired with a unit type such as dp, sp, px, percent, auto or byAspect. It can
 * be built from parts, copied, or parsed from a string like "12dp". It can then be turned into an
 * Android complex unit code, or into a pixel value measured against a parent size. Parsing,
 * conversion and the pixel computation all switch on the type string, so a type outside
 * DimensionType reaches the failure branches.
 */
package com.allatra.libui.views.view;

import android.content.Context;
import android.util.TypedValue;

import com.allatra.commons.utils.assertions.Assertions;

public class DimensionUnit implements Cloneable {
    public Float size;
    public String type = DimensionType.DimensionTypeUndefined;

    /**
     * Unboxes size, so a null Integer throws here.
     */
    public DimensionUnit(Integer size, String type) {
        this.size = size.floatValue();
        this.type = type;
    }

    public DimensionUnit(Float size, String type) {
        this.size = size;
        this.type = type;
    }

    /**
     * A size given without a type is taken as a percentage.
     */
    public DimensionUnit(Float size) {
        this.size = size;
        this.type = DimensionType.DimensionTypePercent;
    }

    public DimensionUnit(DimensionUnit unit) {
        this.size = unit.size;
        this.type = unit.type;
    }

    /**
     * Parsing example: "12dp" finds "dp" and stores 12, while "50" matches no suffix, is parsed as
     * 50 and is then labelled percent. "auto" and "byAspect" get fixed sizes without parsing any
     * digits. Detection uses contains and the order of DimensionType.all, not only the end of the
     * string.
     */
    public DimensionUnit(String sizeWithType) {
        /* Set type */
        for (String type : DimensionType.all) {
            if (sizeWithType.contains(type)) {
                this.type = type;
                break;
            }
        }

        /*Set size*/
        switch (this.type) {
            case DimensionType.DimensionTypeByAspect:
                size = 0.0F;
                break;
            case DimensionType.DimensionTypeAuto:
                size = -2.0F;
                break;
            default:
                // Here type is the field set by the loop, so the suffix is removed before parsing.
                // With no match, replacing the empty string leaves the input whole.
                size = Float.valueOf(sizeWithType.replace(type, ""));
                break;
        }

        /*Set default type*/
        if (this.type.equals(DimensionType.DimensionTypeUndefined)) {
            this.type = DimensionType.DimensionTypePercent;
            size = Float.valueOf(sizeWithType);
        }
    }

    public int getComplexUnitType() {
        switch (type) {
            case DimensionType.DimensionTypePoint:
                return TypedValue.COMPLEX_UNIT_DIP;
            case DimensionType.DimensionTypePixel:
                return TypedValue.COMPLEX_UNIT_PX;
            case DimensionType.DimensionTypePercent:
                Assertions.fail("Android has no complex unit percent!");
                return 0;
            case DimensionType.DimensionTypeAuto:
            case DimensionType.DimensionTypeByAspect:
                return 0;
            case DimensionType.DimensionTypeSP:
                return TypedValue.COMPLEX_UNIT_SP;
            default:
                Assertions.fail("Unknown dimension type %s!", type);
                return 0;
        }
    }

    public float getSizeInPixel(Context context, float parentSize) {
        switch (type) {
            case DimensionType.DimensionTypePercent:
                // Percent is relative to the given parent: 25% of a 400 px parent gives 400 * 25 /
                // 100 = 100.
                return parentSize * size / 100;
            case DimensionType.DimensionTypePixel:
            case DimensionType.DimensionTypeAuto:
            case DimensionType.DimensionTypeByAspect:
                return size;
            case DimensionType.DimensionTypePoint:
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
            case DimensionType.DimensionTypeSP:
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
            default:
                Assertions.fail("Unknown dimension type %s!", type);
                return -1.0F;
        }
    }

    public DimensionUnit quietClone() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            Assertions.fail("%s", e.getMessage());
            return null;
        }
    }

    @Override
    public String toString() {
        return String.format("%s%s", size, type);
    }

    @Override
    protected DimensionUnit clone() throws CloneNotSupportedException {
        DimensionUnit unit = (DimensionUnit) super.clone();
        unit.size = this.size;
        unit.type = this.type;
        return unit;
    }
}
