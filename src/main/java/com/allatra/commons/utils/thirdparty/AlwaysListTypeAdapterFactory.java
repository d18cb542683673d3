/*
 * A Gson factory that handles every List-typed value: arrays and null go to the adapter Gson would
 * otherwise use, and any other token is read with the element's adapter and wrapped in a
 * one-element ArrayList. Writing is left entirely to that fallback adapter, so a one-element list
 * is still written as an array.
 */
package com.allatra.commons.utils.thirdparty;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets a single JSON value stand where a List is declared: it is read as a list of that one element.
 */
public class AlwaysListTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        // Returning null lets Gson try its other factories for types that are not lists.
        if (!List.class.isAssignableFrom(typeToken.getRawType())) return null;
        Type type = typeToken.getType();
        Type elementType = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
        TypeAdapter<Object> elementAdapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(elementType));
        // getDelegateAdapter skips this factory, so the fallback adapter does not recurse back
        // here.
        TypeAdapter<T> listAdapter = gson.getDelegateAdapter(this, typeToken);
        return (TypeAdapter<T>) new AlwaysListTypeAdapter(elementAdapter, (TypeAdapter<List<Object>>) listAdapter);
    }

    private static final class AlwaysListTypeAdapter extends TypeAdapter<List<Object>> {
        private final TypeAdapter<Object> elementAdapter;
        private final TypeAdapter<List<Object>> listAdapter;

        AlwaysListTypeAdapter(TypeAdapter<Object> elementAdapter, TypeAdapter<List<Object>> listAdapter) {
            this.elementAdapter = elementAdapter;
            this.listAdapter = listAdapter;
        }

        @Override
        public void write(JsonWriter out, List<Object> value) throws IOException {
            listAdapter.write(out, value);
        }

        @Override
        public List<Object> read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            // Null goes to the fallback adapter, so a JSON null stays null rather than becoming a
            // list holding null.
            if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.NULL) return listAdapter.read(in);
            List<Object> list = new ArrayList<>();
            list.add(elementAdapter.read(in));
            return list;
        }
    }
}
