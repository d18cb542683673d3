/*
 * Accepts an image resource either as a full json object or as a bare string naming the file.
 * Objects go through a private Gson whose only registered adapter reads Shade values, so the other
 * ImageResource fields are filled by reflection.
 */
package com.allatra.ui.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.views.view.Shade;

import java.lang.reflect.Type;

public class ImageResourceDeserializer implements JsonDeserializer<ImageResource> {
    private static final Gson resGson = new GsonBuilder()
            .registerTypeAdapter(Shade.class, new ShadeDeserializer())
            .create();

    @Override
    public ImageResource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ImageResource imageResource;
        if (json.isJsonObject()) {
            imageResource = resGson.fromJson(json, ImageResource.class);
        } else if (json.isJsonPrimitive()) {
            imageResource = new ImageResource();
            imageResource.fileName = json.getAsString();
        } else {
            // Arrays end here, and if fail returns the result is null.
            Assertions.fail("Can't parse ImageResource json!");
            return null;
        }
        return imageResource;
    }
}
