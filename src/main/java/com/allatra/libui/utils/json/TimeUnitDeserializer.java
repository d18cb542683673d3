/*
 * Reads JSON numbers as seconds, so 0.25 becomes 250 ms. Because it calls the float constructor, 2
 * means 2 seconds here, unlike new TimeUnit(2) in code.
 */
package com.allatra.libui.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.libui.utils.TimeUnit;

import java.lang.reflect.Type;

public class TimeUnitDeserializer implements JsonDeserializer<TimeUnit> {
    @Override
    public TimeUnit deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new TimeUnit(json.getAsFloat());
    }
}
