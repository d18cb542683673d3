/*
 * Gson deserializer for Percent that accepts a number or a string with or without a trailing
 * percent sign, and divides by 100.
 */
package com.allatra.commons.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a percentage, "25%" or 25, as the Percent whose fraction is 0.25.
 */
public class PercentDeserializer implements JsonDeserializer<Percent> {
    @Override
    public Percent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String value = json.getAsString().trim();
        if (value.endsWith("%")) value = value.substring(0, value.length() - 1).trim();
        try {
            // Example: " 12.5 % " trims to "12.5 %", loses the sign, trims again to "12.5", and
            // gives 0.125; "abc" ends in the JsonParseException below.
            return new Percent(Float.parseFloat(value) / 100f);
        } catch (NumberFormatException e) {
            throw new JsonParseException("Wrong percent value: " + json, e);
        }
    }
}
