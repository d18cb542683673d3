package com.allatra.commons.utils.thirdparty;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Reads and writes subtypes of a base class by a label in a type field, which stays in the parsed
 * objects. The work is done by gson-extras' RuntimeTypeAdapterFactory.
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {

    private final com.google.gson.typeadapters.RuntimeTypeAdapterFactory<T> delegate;
    /**
     * Set while the delegate builds its adapters. The delegate asks Gson for each subtype's adapter
     * past itself, but Gson knows only this factory, so this one steps aside then; otherwise a base
     * class registered as its own subtype would come back here without end.
     */
    private final ThreadLocal<Boolean> isCreating = ThreadLocal.withInitial(() -> false);

    private RuntimeTypeAdapterFactory(Class<T> baseType, String typeFieldName) {
        delegate = com.google.gson.typeadapters.RuntimeTypeAdapterFactory.of(baseType, typeFieldName, true);
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName) {
        return new RuntimeTypeAdapterFactory<>(baseType, typeFieldName);
    }

    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type, String label) {
        delegate.registerSubtype(type, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        if (isCreating.get()) return null;
        isCreating.set(true);
        try {
            return delegate.create(gson, type);
        } finally {
            isCreating.set(false);
        }
    }
}
