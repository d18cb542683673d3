/*
 * Builds a DimensionUnit from the value's string form. A number primitive also works, since 12
 * reads as "12".
 */
package com.allatra.libui.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.libui.views.view.DimensionUnit;

import java.lang.reflect.Type;

public class DimensionUnitDeserializer implements JsonDeserializer<DimensionUnit> {
    @Override
    public DimensionUnit deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new DimensionUnit(json.getAsString());
    }
}
