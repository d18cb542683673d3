/*
 * Reads an AspectRatio from either a bare number or an array [ratio, x, y]. x and y default to
 * DimensionUnit(50f) whenever they are not both given.
 */
package com.allatra.libui.utils.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.libui.views.view.AspectRatio;
import com.allatra.libui.views.view.DimensionUnit;

import java.lang.reflect.Type;

public class AspectRatioDeserializer implements JsonDeserializer<AspectRatio> {
    @Override
    public AspectRatio deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        AspectRatio aspectRatio = new AspectRatio();

        if (json.isJsonArray()) {
            JsonArray arr = json.getAsJsonArray();

            // An empty array leaves ratio at its default value.
            if (arr.size() > 0) {
                aspectRatio.ratio = arr.get(0).getAsFloat();
            }
            // Both anchors are set only when there are three or more elements. A two-element array
            // such as [1.5, "10"] ignores its second element and keeps the 50f defaults.
            if (arr.size() > 2) {
                aspectRatio.y = new DimensionUnit(arr.get(2).getAsString());
                aspectRatio.x = new DimensionUnit(arr.get(1).getAsString());
            } else {
                aspectRatio.x = new DimensionUnit(50f);
                aspectRatio.y = new DimensionUnit(50f);
            }
        } else {
            aspectRatio.ratio = json.getAsFloat();
            aspectRatio.x = new DimensionUnit(50f);
            aspectRatio.y = new DimensionUnit(50f);
        }

        return aspectRatio;
    }
}
