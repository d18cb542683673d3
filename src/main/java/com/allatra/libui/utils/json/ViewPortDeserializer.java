/*
 * Reads a ViewPort from an array [minX, minY, width, height] and returns null for any non-array
 * value.
 */
package com.allatra.libui.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.libui.views.view.ViewPort;

import java.lang.reflect.Type;

public class ViewPortDeserializer implements JsonDeserializer<ViewPort> {
    @Override
    public ViewPort deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonArray()) {
            return null;
        }

        // An array with fewer than four elements throws an IndexOutOfBoundsException. Any elements
        // after the fourth are ignored.
        float minX = json.getAsJsonArray().get(0).getAsFloat();
        float minY = json.getAsJsonArray().get(1).getAsFloat();
        float vWidth = json.getAsJsonArray().get(2).getAsFloat();
        float vHeight = json.getAsJsonArray().get(3).getAsFloat();

        return new ViewPort(minX, minY, vWidth, vHeight);
    }
}
