/*
 * Builds a Shade from the value's string form. ImageResourceDeserializer's nested Gson uses it for
 * Shade fields.
 */
package com.allatra.libui.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.libui.views.view.Shade;

import java.lang.reflect.Type;

public class ShadeDeserializer implements JsonDeserializer<Shade> {
    @Override
    public Shade deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new Shade(json.getAsString());
    }
}
