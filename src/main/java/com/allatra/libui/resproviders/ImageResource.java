/*
 * Describes a Gson-loaded image and lazily resolves its location and type: getUrl falls back to
 * the screen's image provider using fileName, and getType derives the type from that url's
 * extension. Both cache their result in their fields.
 */
package com.allatra.libui.resproviders;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.utils.ResourceUtils;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.view.Shade;

import java.util.HashMap;
import java.util.Map;

public class ImageResource {
    @SerializedName("url")
    public String url;
    @SerializedName("imageType")
    public String imageType = "";
    @SerializedName("replaceColors")
    public Map<Shade, Shade> replaceColors = new HashMap<>();
    @SerializedName("fileName")
    public String fileName;

    public ImageResource() {
    }

    public ImageResource(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl(View view) {
        // A missing url or one starting with ../ is looked up by fileName and cached, so later
        // calls skip the lookup unless the result is again null or relative.
        if (url == null || url.startsWith("../")) {
            ResourceProvider resourceProvider = UIUtils.getScreenRecursively(view).getResourceNode();
            this.url = resourceProvider.imageProvider.getResourcePathByFileName(fileName);
        }

        return this.url;
    }

    public String getType(View view) {
        if (this.imageType.equals("")) {
            // Calling getUrl here may trigger the provider lookup first.
            this.imageType = ResourceUtils.getImageTypeByExt(getUrl(view));
        }
        return this.imageType;
    }
}
