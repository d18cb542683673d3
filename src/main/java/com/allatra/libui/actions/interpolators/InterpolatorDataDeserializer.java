/*
 * Lets JSON give an interpolator either as a bare string naming its type or as an object with type
 * and rate.
 */
package com.allatra.libui.actions.interpolators;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.commons.utils.StorageUtils;

import java.lang.reflect.Type;

public class InterpolatorDataDeserializer implements JsonDeserializer<InterpolatorData> {
    @Override
    public InterpolatorData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            // A bare value such as "Bounce" becomes data with that type and no rate.
            return new InterpolatorData(json.getAsString());
        }

        // Any other element is written back to text and parsed as a full object.
        return StorageUtils.fromJson(json.toString(), InterpolatorData.class);
    }
}
