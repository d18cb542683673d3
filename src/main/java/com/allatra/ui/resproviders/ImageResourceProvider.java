/*
 * Looks up image file paths by base name in a map that is merged from added resource maps. A
 * missing name logs a warning and gives null.
 */
package com.allatra.ui.resproviders;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

import timber.log.Timber;

public class ImageResourceProvider {

    private Map<String, String> fileMap = new HashMap<>();

    public String getResourcePathByFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Directory and extension are stripped before the lookup, so images/logo.png looks for the
        // key logo; map keys must be base names.
        String noExt = FilenameUtils.getBaseName(name);
        if (fileMap.containsKey(noExt)) {
            return fileMap.get(noExt);
        } else {
            Timber.w("Can't find image file by name %s!", name);
            return null;
        }
    }

    public void addResources(Map<String, String> resources) {
        // A later map overwrites earlier entries that have the same key.
        fileMap.putAll(resources);
    }

    public Map<String, String> getResources() {
        // Returns the live map, so callers' changes affect later lookups.
        return fileMap;
    }
}
