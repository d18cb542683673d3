/*
 * A Gson deserializer that lets a ConcatPojo be written either as a JSON object or as a bare
 * value. An object is parsed field by field through StorageUtils. Anything else becomes the text,
 * with the separator left empty and resId left null.
 */
package com.allatra.libui.views.text;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.commons.utils.StorageUtils;

import java.lang.reflect.Type;

public class ConcatDeserializer implements JsonDeserializer<ConcatPojo> {

    @Override
    public ConcatPojo deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {
        final ConcatPojo pojo;
        if (json.isJsonObject()) {
            pojo = StorageUtils.fromJson(json.toString(), ConcatPojo.class);
        } else {
            pojo = new ConcatPojo();
            // For example, the JSON value "abc" yields text "abc".
            pojo.text = json.getAsString();
        }
        return pojo;
    }
}
