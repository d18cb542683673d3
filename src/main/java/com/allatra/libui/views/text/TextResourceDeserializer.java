/*
 * Lets a text resource be written in JSON either as a full object or as a bare string that becomes
 * its resId.
 */
package com.allatra.libui.views.text;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class TextResourceDeserializer implements JsonDeserializer<TextResource> {
    /**
     * A private Gson that knows how to read chain entries. Because this deserializer is not
     * registered on it, fromJson reads TextResource fields reflectively instead of calling back
     * here.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ConcatPojo.class, new ConcatDeserializer())
            .create();

    @Override
    public TextResource deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        TextResource textResource;

        if (jsonElement.isJsonObject()) {
            textResource = gson.fromJson(jsonElement, TextResource.class);
        } else {
            textResource = new TextResource();
            textResource.resId = jsonElement.getAsString();
        }

        return textResource;
    }
}
