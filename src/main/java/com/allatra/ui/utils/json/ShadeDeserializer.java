/*
 * Builds a Shade from a color json value's string form. A json number is also accepted and passed
 * as its text, while objects and arrays make getAsString throw.
 */
package com.allatra.ui.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.ui.views.view.Shade;

import java.lang.reflect.Type;

public class ShadeDeserializer implements JsonDeserializer<Shade> {
    @Override
    public Shade deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new Shade(json.getAsString());
    }
}
