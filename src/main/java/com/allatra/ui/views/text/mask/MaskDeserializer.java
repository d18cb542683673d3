/*
 * Accepts an input mask in JSON either as an object, parsed by StorageUtils, or as a bare string
 * taken as the pattern.
 */
package com.allatra.ui.views.text.mask;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.commons.utils.StorageUtils;

import java.lang.reflect.Type;

public class MaskDeserializer implements JsonDeserializer<MaskPojo> {

    @Override
    public MaskPojo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        MaskPojo mask;
        if (json.isJsonObject()) {
            mask = StorageUtils.fromJson(json.toString(), MaskPojo.class);
        } else {
            mask = new MaskPojo();
            // In the string form the placeholder stays null.
            mask.pattern = json.getAsString();
        }
        return mask;
    }
}
