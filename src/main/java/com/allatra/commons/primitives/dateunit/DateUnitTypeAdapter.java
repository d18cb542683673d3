/*
 * Converts DateUnit to and from Gson JSON. Serialization always writes a string in the "dd.MM.yy
 * HH:mm" pattern. Deserialization accepts three forms: a number as epoch millis, that same string
 * form, or an object whose date text is parsed with its own format field.
 */
package com.allatra.commons.primitives.dateunit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUnitTypeAdapter implements JsonDeserializer<DateUnit>, JsonSerializer<DateUnit> {

    /**
     * The pattern drops seconds and milliseconds and uses a two-digit year, so a round trip keeps
     * only minute precision.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US);

    @Override
    public DateUnit deserialize(JsonElement jsonElement, Type type,
                                JsonDeserializationContext context) throws JsonParseException {
        // A bare number is read as epoch milliseconds.
        // A string in dateFormat, as written by serialize, is parsed back.
        if (jsonElement.isJsonPrimitive()) {
            try {
                return new DateUnit(jsonElement.getAsLong());
            } catch (NumberFormatException e) {
                try {
                    return new DateUnit(dateFormat.parse(jsonElement.getAsString()).getTime());
                } catch (ParseException pe) {
                    throw new JsonParseException(pe);
                }
            }
        } else {
            // An object is mapped onto DateUnitPojo and then parsed by the string constructor with
            // the pattern it carries.
            DateUnitPojo pojo = context.deserialize(jsonElement, DateUnitPojo.class);
            return new DateUnit(pojo.date, pojo.format);
        }
    }

    @Override
    public JsonElement serialize(DateUnit jsonElement, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(dateFormat.format(jsonElement.getDate()));
    }

    /**
     * Object form: the date text and the SimpleDateFormat pattern used to read it.
     */
    public class DateUnitPojo {
        @SerializedName("date")
        public String date;
        @SerializedName("format")
        public String format;
    }
}
