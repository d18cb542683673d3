/*
 * Reads a viewport as a four-number json array and passes the values to ViewPort in the order top,
 * right, bottom, left.
 */
package com.allatra.ui.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.ui.views.view.ViewPort;

import java.lang.reflect.Type;

public class ViewPortDeserializer implements JsonDeserializer<ViewPort> {
    @Override
    public ViewPort deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Any non-array value yields null instead of an exception.
        if (!json.isJsonArray()) {
            return null;
        }

        // Fewer than four entries throw on the missing index, and extra entries are ignored.
        float top = json.getAsJsonArray().get(0).getAsFloat();
        float right = json.getAsJsonArray().get(1).getAsFloat();
        float bottom = json.getAsJsonArray().get(2).getAsFloat();
        float left = json.getAsJsonArray().get(3).getAsFloat();

        return new ViewPort(top, right, bottom, left);
    }
}
