/*
 * Converts a gradient direction name from json into the matching GradientDrawable.Orientation, so
 * background classes can declare orientation fields of the platform enum type. Each
 * GradientOrientation constant maps to exactly one enum value, and no two constants share a value.
 */
package com.allatra.ui.views.background;

import android.graphics.drawable.GradientDrawable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class GradientOrientationDeserializer implements JsonDeserializer<GradientDrawable.Orientation> {
    @Override
    public GradientDrawable.Orientation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The annotation only documents the expected values. Any string gets here, including the
        // text of a non-string primitive.
        @GradientOrientation String orientationName = json.getAsString();
        GradientDrawable.Orientation orientation;
        switch (orientationName) {
            case GradientOrientation.Bottom_Top:
                orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                break;
            case GradientOrientation.BottomLeft_TopRight:
                orientation = GradientDrawable.Orientation.BL_TR;
                break;
            case GradientOrientation.BottomRight_TopLeft:
                orientation = GradientDrawable.Orientation.BR_TL;
                break;
            case GradientOrientation.Left_Right:
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                break;
            case GradientOrientation.Right_Left:
                orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                break;
            case GradientOrientation.TopLeft_BottomRight:
                orientation = GradientDrawable.Orientation.TL_BR;
                break;
            case GradientOrientation.TopRight_BottomLeft:
                orientation = GradientDrawable.Orientation.TR_BL;
                break;
            case GradientOrientation.Top_Bottom:
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                break;
            // Unknown or misspelled names, and case variants such as "TopBottom", silently fall
            // back to TOP_BOTTOM. This matches the field default in LinearGradientBackground and
            // MincerBackground.
            default:
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                break;
        }

        return orientation;
    }
}
