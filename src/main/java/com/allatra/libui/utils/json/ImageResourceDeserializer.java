/*
 * Reads an ImageResource either from a JSON object, bound field by field, or from a bare string
 * taken as the file name.
 */
package com.allatra.libui.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.views.view.Shade;

import java.lang.reflect.Type;

public class ImageResourceDeserializer implements JsonDeserializer<ImageResource> {
    /**
     * This Gson registers only the Shade adapter and not this deserializer, so the nested fromJson
     * binds ImageResource fields reflectively instead of calling back into this method.
     */
    private static final Gson resGson = new GsonBuilder()
            .registerTypeAdapter(Shade.class, new ShadeDeserializer())
            .create();

    @Override
    public ImageResource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ImageResource resource;

        if (json.isJsonObject()) {
            resource = resGson.fromJson(json, ImageResource.class);
        } else if (json.isJsonPrimitive()) {
            // In the string form, such as "icons/a.png", only fileName is set and every other
            // field keeps its default.
            resource = new ImageResource();
            resource.fileName = json.getAsString();
        } else {
            // Arrays reach this branch and produce null.
            Assertions.fail("Can't parse ImageResource json!");
            return null;
        }

        return resource;
    }
}
