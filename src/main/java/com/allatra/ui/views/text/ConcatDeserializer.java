/*
 * Gson deserializer for ConcatPojo that accepts two JSON shapes. An object is parsed field by
 * field through StorageUtils. Any other element is read as a string into text, leaving resId unset
 * and separator at its initial value.
 */
package com.allatra.ui.views.text;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.commons.utils.StorageUtils;

import java.lang.reflect.Type;

public class ConcatDeserializer implements JsonDeserializer<ConcatPojo> {
    @Override
    public ConcatPojo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonObject()) {
            return StorageUtils.fromJson(json.toString(), ConcatPojo.class);
        } else {
            ConcatPojo pojo = new ConcatPojo();
            pojo.text = json.getAsString();
            return pojo;
        }
    }
}
