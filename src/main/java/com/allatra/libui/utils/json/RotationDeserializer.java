/*
 * Reads a Rotation from either a bare angle or an array [angle, pivotX, pivotY], such as [45,
 * "50%", "0"]. The pivots stay at Rotation's defaults unless the array has at least three
 * elements.
 */
package com.allatra.libui.utils.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.Rotation;

import java.lang.reflect.Type;

public class RotationDeserializer implements JsonDeserializer<Rotation> {
    @Override
    public Rotation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final Rotation rotation = new Rotation();

        if (json.isJsonArray()) {
            final JsonArray ja = json.getAsJsonArray();

            // An empty array leaves angle at its default value.
            if (ja.size() > 0) {
                rotation.angle = ja.get(0).getAsFloat();
            }
            if (ja.size() > 2) {
                rotation.pivotX = new DimensionUnit(ja.get(1).getAsString());
                rotation.pivotY = new DimensionUnit(ja.get(2).getAsString());
            }
        } else {
            rotation.angle = json.getAsFloat();
        }

        return rotation;
    }
}
