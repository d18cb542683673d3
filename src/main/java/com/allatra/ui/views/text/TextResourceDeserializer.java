/*
 * Lets a text resource appear in JSON either as a full object or as a bare string, which becomes
 * its resId with all other fields left null.
 */
package com.allatra.ui.views.text;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class TextResourceDeserializer implements JsonDeserializer<TextResource> {

    /**
     * A separate Gson without this deserializer, so parsing the object form does not recurse back
     * here; ConcatPojo entries go through ConcatDeserializer.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ConcatPojo.class, new ConcatDeserializer())
            .create();

    @Override
    public TextResource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        TextResource resource;
        if (json.isJsonObject()) {
            resource = gson.fromJson(json, TextResource.class);
        } else {
            resource = new TextResource();
            resource.resId = json.getAsString();
        }
        return resource;
    }
}
