/*
 * Maps text ids to strings merged from added maps. An unknown id logs a warning and is returned as
 * is.
 */
package com.allatra.ui.resproviders;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class TextResourceProvider {

    /**
     * Formatting with a value such as en gives resources-en.json.
     */
    public static final String FILENAME_ALIAS = "resources-%s.json";

    private final Map<String, String> resources = new HashMap<>();
    public String locale;

    public void addResources(Map<String, String> resources) {
        this.resources.putAll(resources);
    }

    public String getText(String id) {
        if (resources.containsKey(id)) {
            return resources.get(id);
        } else {
            Timber.w("Can't found text resource id %s!", id);
            // Returning the id means a missing entry shows the raw id rather than null.
            return id;
        }
    }

    public Map<String, String> getResources() {
        return resources;
    }
}
