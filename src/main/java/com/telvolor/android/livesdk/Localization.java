/*
 * Holds one value per supported locale in fields named like Locale.toString output and finds them
 * by reflection, returning the en_US value for any locale without a matching field.
 */
package com.telvolor.android.livesdk;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Locale;

public class Localization<T extends Serializable> implements Serializable {
    T en_US;
    T zh_CN;

    public T getForDefaultLocale() {
        return getForLocale(Locale.getDefault().toString());
    }

    public T getForLocale(String localeString) {
        T val;
        try {
            Field field = getClass().getDeclaredField(localeString);
            val = (T) field.get(this);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            val = en_US;
        }
        return val;
    }
}
