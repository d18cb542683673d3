/*
 * Reflection helpers for model objects: reading and writing private fields by name, a recursive
 * merge of public fields from one object into another, no-arg construction, and conversions
 * between int arrays and lists. merge builds nested library types with createByClass before
 * recursing into them, and it reports its elapsed time to the performance core. Reflection
 * failures are reported through Assertions.fail.
 */
package com.allatra.libui.utils;

import android.support.annotation.Nullable;

import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.utils.CollectionUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.views.DataInjector;
import com.allatra.libui.views.text.TextParams;
import com.allatra.libui.views.text.TextResource;
import com.allatra.libui.views.view.AspectRatio;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class DataUtils {

    /**
     * getDeclaredField looks only at fields declared by clazz itself, not at inherited ones. Any
     * failure, including a failed cast to returnType, goes to Assertions.fail, and control then
     * reaches return null.
     */
    public static <T> T getPrivateFieldQuietly(Class clazz, Object object, String fieldName, Class<T> returnType) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            Object instance = field.get(object);
            return returnType.cast(instance);
        } catch (Exception e) {
            // The message names the runtime class of object, which can differ from clazz when the
            // field belongs to a superclass.
            Assertions.fail("%s.%s was changed!\n%s", object.getClass().getSimpleName(), fieldName, e.getMessage());
        }
        return null;
    }

    /**
     * Write counterpart of getPrivateFieldQuietly, with the same lookup rules and failure
     * reporting.
     */
    public static void setPrivateFieldQuietly(Class clazz, Object object, String fieldName, Object value) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(object, value);
        } catch (Exception e) {
            Assertions.fail("%s.%s was changed!\n%s", object.getClass().getSimpleName(), fieldName, e.getMessage());
        }
    }

    /**
     * Passing true means list and map fields of original are never replaced.
     */
    public static void merge(Object original, Object mergeable) {
        merge(original, mergeable, true);
    }

    /**
     * Merge non-null fields of mergeable to original, object by object, recursively
     *
     * @param overrideListsAndMaps if false, non-empty lists & maps of mergeable replace the original ones;
     *                             if true, lists & maps are left untouched
     */
    public static void merge(Object original, Object mergeable, boolean overrideListsAndMaps) {
        long start = System.nanoTime();

        // Classes must match exactly; a subclass instance merges nothing and is not reported.
        if (!original.getClass().equals(mergeable.getClass())) {
            return;
        }

        // getFields returns public fields only, including inherited ones, so private state is
        // never merged.
        for (Field field : original.getClass().getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers())) continue;

                if (field.get(mergeable) == null) {//if mergeable object field is null, do not anything with it
                    continue;
                }

                //List and map fields are only taken over when overrideListsAndMaps == false and the mergeable one is not empty.
                if ((field.getType().equals(List.class) || field.getType().equals(Map.class))
                        && (overrideListsAndMaps
                        || CollectionUtils.isEmpty(field.get(mergeable)))) {
                    continue;
                }

                // Fields of these library types are merged field by field rather than replaced.
                // When the original holds null, a new instance is made through its no-arg
                // constructor first.
                if (field.getType().equals(TextParams.class)
                        || field.getType().equals(ImageResource.class)
                        || field.getType().equals(TextResource.class)
                        || field.getType().equals(AspectRatio.class)
                        || DataInjector.class.isAssignableFrom(field.getType())) {
                    if (field.get(original) == null) {
                        field.set(original, createByClass(field.getType()));
                    }
                    merge(field.get(original), field.get(mergeable), overrideListsAndMaps);
                } else {
                    // Primitive fields arrive boxed and so are never null. They are always copied,
                    // so a 0 or false in mergeable overwrites original; list and map values copied
                    // here are the same instances, now shared by both objects.
                    field.set(original, field.get(mergeable));
                }
            } catch (IllegalAccessException e) {
                Assertions.fail("Can't merge two POJOs because of \"%s\".", e.getMessage());
            }
        }
        // Elapsed nanoseconds are reported to the performance core under statistic id 1.
        LibCommonsCore.getPerformanceCore().onStat(1, System.nanoTime() - start);
    }

    /**
     * Requires a public no-arg constructor; otherwise the failure is logged and null is returned.
     */
    public static <T> T createByClass(Class<T> clazz) {
        T model = null;
        try {
            model = clazz.getConstructor().newInstance();
        } catch (Exception e) {
            Timber.e(e, "No default constructor for class %s", clazz.getSimpleName());
        }
        return model;
    }

    /**
     * A null list yields an empty array; elements are unboxed in order.
     */
    public static int[] intListToArray(List<Integer> value) {
        if (value == null) {
            return new int[0];
        }
        int[] result = new int[value.size()];
        for (int i = 0; i < value.size(); i++) {
            result[i] = value.get(i);
        }
        return result;
    }

    /**
     * A null array yields a new empty, mutable list.
     */
    public static List<Integer> intArrayToList(@Nullable int[] value) {
        if (value == null) {
            return new ArrayList<>();
        }
        List<Integer> result = new ArrayList<>(value.length);
        for (int i : value) {
            result.add(i);
        }
        return result;
    }
}
