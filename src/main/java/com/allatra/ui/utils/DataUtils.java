/*
 * Copies values between two objects of the same class through reflection, and converts between int
 * arrays and Integer lists. Merging walks every public non-static field, copies non-null source
 * values and recurses into a fixed set of nested data types. It then reports the elapsed
 * nanoseconds to the performance core.
 */
package com.allatra.ui.utils;

import com.allatra.commons.CommonsCoreKt;
import com.allatra.commons.utils.CollectionUtils;
import com.allatra.commons.utils.ReflectionUtilsKt;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.views.DataInjector;
import com.allatra.ui.views.text.TextParams;
import com.allatra.ui.views.text.TextResource;
import com.allatra.ui.views.view.AspectRatio;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataUtils {

    /**
     * Merges with replace set to true, so the List and Map fields of to are never touched.
     */
    public static void merge(Object to, Object from) {
        merge(to, from, true);
    }

    public static void merge(Object to, Object from, boolean replace) {
        long start = System.nanoTime();
        // Objects of different runtime classes are left as they are, and this also holds for each
        // nested merge.
        if (!to.getClass().equals(from.getClass())) {
            return;
        }
        for (Field field : to.getClass().getFields()) {
            try {
                if (!Modifier.isStatic(field.getModifiers())) {
                    // A null source value never overwrites the target, so from acts as a partial
                    // override.
                    if (field.get(from) != null) {
                        // Collection fields are skipped when replace is true or the source
                        // collection is empty. With replace false and a non-empty source, they
                        // fall through to the plain assignment below, so to ends up holding the
                        // same collection instance as from.
                        if ((field.getType().equals(List.class) || field.getType().equals(Map.class)) && (replace || CollectionUtils.isEmpty(field.get(from)))) {
                            continue;
                        } else if (field.getType().equals(TextParams.class) || field.getType().equals(ImageResource.class) || field.getType().equals(TextResource.class) || field.getType().equals(AspectRatio.class) || DataInjector.class.isAssignableFrom(field.getType())) {
                            if (field.get(to) == null) {
                                field.set(to, ReflectionUtilsKt.createByClass(field.getType()));
                            }
                            merge(field.get(to), field.get(from), replace);
                        } else {
                            field.set(to, field.get(from));
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                Assertions.fail("Can't merge two POJOs because of \"%s\".", e.getMessage());
            }
        }
        CommonsCoreKt.getPerformanceCore().onStat(1, System.nanoTime() - start);
    }

    public static int[] intListToArray(List<Integer> data) {
        // A null list gives an empty array; likewise, intArrayToList turns a null array into an
        // empty mutable ArrayList.
        if (data == null) {
            return new int[0];
        }
        int[] out = new int[data.size()];
        for (int i = 0; i < data.size(); i++) {
            out[i] = data.get(i);
        }
        return out;
    }

    public static List<Integer> intArrayToList(int[] data) {
        if (data == null) {
            return new ArrayList<>();
        }
        List<Integer> out = new ArrayList<>(data.length);
        for (int aData : data) {
            out.add(aData);
        }
        return out;
    }
}
