/*
 * Maps image base names to resource paths. addResources merges entries, with later ones replacing
 * duplicates, and getResourcePathByFileName resolves a file name against them.
 */
package com.allatra.libui.resproviders;

import android.text.TextUtils;

import com.allatra.commons.utils.assertions.Assertions;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class ImageResourceProvider {
    private Map<String, String> fileMap = new HashMap<>();

    public ImageResourceProvider() {

    }

    public String getResourcePathByFileName(String fileName) {
        // A null or empty name returns null without an assertion.
        if (TextUtils.isEmpty(fileName)) return null;

        // Directory and extension are dropped, so "icons/logo.png" looks up the key "logo".
        String baseName = FilenameUtils.getBaseName(fileName);

        if (fileMap.containsKey(baseName))
            return fileMap.get(baseName);

        // An unknown name raises an assertion failure; if that returns, null is returned.
        Assertions.fail("Can't find image file by name %s!", fileName);

        return null;
    }

    public void addResources(Map<String, String> resource) {
        this.fileMap.putAll(resource);
    }

    public Map<String, String> getResources() {
        return this.fileMap;
    }
}
