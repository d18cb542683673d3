/*
 * Reads a rotation either as a bare angle number or as an array [angle, pivotX, pivotY], with the
 * pivots parsed from strings as DimensionUnit.
 */
package com.allatra.ui.utils.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.Rotation;

import java.lang.reflect.Type;

public class RotationDeserializer implements JsonDeserializer<Rotation> {
    @Override
    public Rotation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Rotation rotation = new Rotation();
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();

            if (array.size() > 0) {
                rotation.angle = array.get(0).getAsFloat();
            }
            // Pivots are set only when both are present. [45, "10"] gives angle 45 and leaves
            // pivotX and pivotY as Rotation initializes them, because unlike AspectRatio no
            // default is written here.
            if (array.size() > 2) {
                rotation.pivotX = new DimensionUnit(array.get(1).getAsString());
                rotation.pivotY = new DimensionUnit(array.get(2).getAsString());
            }
        } else {
            rotation.angle = json.getAsFloat();
        }
        return rotation;
    }
}
