/*
 * Lets JSON give an interpolator either as a bare string, which is taken as the type, or as an
 * object carrying type and rate.
 */
package com.allatra.ui.actions.interpolators;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.commons.utils.StorageUtils;

import java.lang.reflect.Type;

public class InterpolatorDataDeserializer implements JsonDeserializer<InterpolatorData> {

    @Override
    public InterpolatorData deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context) throws JsonParseException {
        // A primitive such as "Bounce" becomes a type with a null rate.
        if (element.isJsonPrimitive()) {
            return new InterpolatorData(element.getAsString());
        } else {
            // An object is written back to JSON text and handed to StorageUtils.fromJson as
            // InterpolatorData.
            return StorageUtils.fromJson(element.toString(), InterpolatorData.class);
        }
    }
}
