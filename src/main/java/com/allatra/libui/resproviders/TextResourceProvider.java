/*
 * Holds localized strings merged from resource maps and looks them up by key, returning the key
 * itself when no entry exists.
 */
package com.allatra.libui.resproviders;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class TextResourceProvider {
    /**
     * Pattern for a locale's file name: formatting it with "en" gives "resources-en.json".
     */
    public static final String FILENAME_ALIAS = "resources-%s.json";
    public String locale;
    private final Map<String, String> resources = new HashMap<>();

    public void addResources(Map<String, String> resource) {
        this.resources.putAll(resource);
    }

    public String getText(String key) {
        if (this.resources.containsKey(key)) {
            return this.resources.get(key);
        }
        Timber.w("Can't found text resource id %s!", key);
        // Returning the key after a warning means a missing entry still yields a non-null string.
        return key;
    }

    public Map<String, String> getResources() {
        return resources;
    }
}
