/*
 * Builds a DimensionUnit from the json value's string form. getAsString also accepts a json number
 * and gives its text, so 12 and "12" reach the same constructor.
 */
package com.allatra.ui.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.ui.views.view.DimensionUnit;

import java.lang.reflect.Type;

public class DimensionUnitDeserializer implements JsonDeserializer<DimensionUnit> {
    @Override
    public DimensionUnit deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new DimensionUnit(json.getAsString());
    }
}
