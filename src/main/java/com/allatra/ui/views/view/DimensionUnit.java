/*
 * A size paired with a unit string from DimensionType, parsed from text such as "12dp" or "50%"
 * and turned into pixels for layout. Point and sp sizes scale through the display metrics, pixel,
 * auto and byAspect sizes pass through unchanged, and percent sizes are taken from a reference
 * length supplied by the caller. Equality and hashing use both size and type, so two units match
 * only when number and unit agree.
 */
package com.allatra.ui.views.view;

import android.content.Context;
import android.util.TypedValue;

import com.allatra.commons.utils.assertions.Assertions;

import java.util.Objects;

import static com.allatra.ui.views.view.DimensionType.DimensionTypeAuto;
import static com.allatra.ui.views.view.DimensionType.DimensionTypeByAspect;
import static com.allatra.ui.views.view.DimensionType.DimensionTypePercent;
import static com.allatra.ui.views.view.DimensionType.DimensionTypePixel;
import static com.allatra.ui.views.view.DimensionType.DimensionTypePoint;
import static com.allatra.ui.views.view.DimensionType.DimensionTypeSP;
import static com.allatra.ui.views.view.DimensionType.DimensionTypeUndefined;

public class DimensionUnit implements Cloneable {
    ///////////////////////////
    /////////// FIELDS
    ///////////////////////////
    public Float size;
    /**
     * Starts undefined; the String constructor falls back to percent when its text carries no
     * known unit.
     */
    @DimensionType
    public String type = DimensionTypeUndefined;

    ///////////////////////////
    /////////// METHODS
    ///////////////////////////
    public DimensionUnit(Float pc) {
        // A bare number is taken as a percentage.
        this.size = pc;
        this.type = DimensionTypePercent;
    }

    public DimensionUnit(Float pc, @DimensionType String type) {
        this.size = pc;
        this.type = type;
    }

    public DimensionUnit(DimensionUnit dimensionUnit) {
        this.size = dimensionUnit.size;
        this.type = dimensionUnit.type;
    }

    public DimensionUnit(Integer pc, @DimensionType String type) {
        // pc must be non-null, as it is unboxed to float.
        this.size = pc.floatValue();
        this.type = type;
    }

    public DimensionUnit(String pc) {
        // The first unit found anywhere in the text sets the type, for example "12dp" matches dp
        // and "50%" matches percent.
        for (String a_type : DimensionType.all) {
            if (pc.contains(a_type)) {
                this.type = a_type;
                break;
            }
        }
        // auto and byAspect ignore any number in the text and store -2 and 0; other units strip
        // the unit text and parse the rest, so "12dp" yields 12.
        switch (type) {
            case DimensionTypeAuto:
                this.size = -2f;
                break;
            case DimensionTypeByAspect:
                this.size = 0f;
                break;
            default:
                this.size = Float.valueOf(pc.replace(type, ""));
        }
        // Without a recognised unit the whole text is parsed as a percentage, e.g. "40" gives 40
        // percent; text that is not a number makes Float.valueOf throw NumberFormatException.
        if (this.type.equals(DimensionTypeUndefined)) {
            this.type = DimensionTypePercent;
            this.size = Float.valueOf(pc);
        }
    }


    /**
     * Maps the unit to a TypedValue complex unit, with auto, byAspect and pixel all counted as raw
     * pixels. Percent has no Android equivalent, so it reports through Assertions.fail and then
     * falls back to pixels, as does an unknown type.
     */
    public int getComplexUnitType() {
        switch (type) {
            case DimensionTypeSP:
                return TypedValue.COMPLEX_UNIT_SP;
            case DimensionTypePoint:
                return TypedValue.COMPLEX_UNIT_DIP;
            case DimensionTypeAuto:
            case DimensionTypeByAspect:
            case DimensionTypePixel:
                return TypedValue.COMPLEX_UNIT_PX;
            case DimensionTypePercent:
                Assertions.fail("Android has no complex unit percent!");
                return TypedValue.COMPLEX_UNIT_PX;
            default:
                Assertions.fail("Unknown dimension type %s!", type);
        }
        return TypedValue.COMPLEX_UNIT_PX;
    }

    /**
     * Converts size to pixels: sp and dp through TypedValue.applyDimension with the context's
     * display metrics, auto, byAspect and pixel unchanged (so a unit parsed from "auto" stays -2),
     * and percent as a share of otherDimension, e.g. 25 percent of 200 gives 50. An unknown type
     * reports a failure and yields -1. size must be non-null here.
     */
    public float getSizeInPixel(Context context, float otherDimension) {
        switch (type) {
            case DimensionTypeSP:
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
            case DimensionTypePoint:
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
            case DimensionTypeAuto:
            case DimensionTypeByAspect:
            case DimensionTypePixel:
                return size;
            case DimensionTypePercent:
                return (otherDimension * size) / 100;
            default:
                Assertions.fail("Unknown dimension type %s!", type);
        }
        return -1;
    }

    /**
     * Returns a copy without the checked exception; the result is null only if clone throws, which
     * Object.clone does not do for a class implementing Cloneable.
     */
    public DimensionUnit quietClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException ignored) {
            Assertions.fail("%s", ignored.getMessage());
        }
        return null;
    }

    ///////////////////////////
    /////////// COMMON METHODS
    ///////////////////////////
    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, and Objects.hash accepts nulls in
        // either.
        return Objects.hash(type, size);
    }

    @Override
    public boolean equals(Object data) {
        if (!(data instanceof DimensionUnit)) return false;
        DimensionUnit unit = (DimensionUnit) data;
        // Objects.equals lets a null size or type compare equal to another null.
        return Objects.equals(this.size, unit.size) && Objects.equals(this.type, unit.type);
    }

    @Override
    public String toString() {
        // Renders size followed by unit, e.g. 12.0dp.
        return String.format("%s%s", size, type);
    }

    @Override
    protected DimensionUnit clone() throws CloneNotSupportedException {
        // Size and type are immutable values, so sharing them with the copy is enough.
        final DimensionUnit clone = (DimensionUnit) super.clone();
        clone.size = this.size;
        clone.type = this.type;
        return clone;
    }
}
