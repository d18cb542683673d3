/*
 * Reads a time json value as a float and wraps it in TimeUnit. A numeric string such as "1.5" is
 * accepted too, because getAsFloat parses a string primitive's text.
 */
package com.allatra.ui.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.ui.utils.TimeUnit;

import java.lang.reflect.Type;

public class TimeUnitDeserializer implements JsonDeserializer<TimeUnit> {
    @Override
    public TimeUnit deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new TimeUnit(json.getAsFloat());
    }
}
