/*
 * Turns an aspect-ratio json value into an AspectRatio. The value is either a bare number, or an
 * array of the ratio followed by optional x and y position strings parsed as DimensionUnit. Any
 * form that lacks both positions falls back to DEFAULT_GRAVITY for x and y.
 */
package com.allatra.ui.utils.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.ui.views.view.AspectRatio;
import com.allatra.ui.views.view.DimensionUnit;

import java.lang.reflect.Type;

public class AspectRatioDeserializer implements JsonDeserializer<AspectRatio> {
    // Default x/y position used when the json doesn't specify one
    private static final Float DEFAULT_GRAVITY = 50.0F;

    @Override
    public AspectRatio deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        AspectRatio aspectRatio = new AspectRatio();
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();

            if (array.size() > 0) {
                aspectRatio.ratio = array.get(0).getAsFloat();
            }
            // Positions are taken only when all three entries exist. For [1.5, "10"] the second
            // entry is ignored and x and y both become 50.
            if (array.size() > 2) {
                aspectRatio.y = new DimensionUnit(array.get(2).getAsString());
                aspectRatio.x = new DimensionUnit(array.get(1).getAsString());
            } else {
                aspectRatio.x = new DimensionUnit(DEFAULT_GRAVITY);
                aspectRatio.y = new DimensionUnit(DEFAULT_GRAVITY);
            }
        } else {
            // A non-array primitive such as 1.5 is read as the ratio alone.
            aspectRatio.ratio = json.getAsFloat();

            aspectRatio.x = new DimensionUnit(DEFAULT_GRAVITY);
            aspectRatio.y = new DimensionUnit(DEFAULT_GRAVITY);
        }
        return aspectRatio;
    }
}
