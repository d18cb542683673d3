/*
 * Describes one image for a view, with fields filled by Gson from JSON: a file name, an optional
 * URL, a mask, color replacements, a rendering multiplier and a type. The URL and the type are
 * resolved lazily from the view's screen and then cached in these same fields.
 */
package com.allatra.ui.resproviders;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.utils.ResourceUtils;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.view.Shade;

import java.util.Map;

public class ImageResource {

    @SerializedName("mask")
    public String mask = MaskType.MaskTypeUndefined;

    @SerializedName("resId")
    public String fileName;

    @SerializedName("url")
    public String url;

    @SerializedName("replaceColors")
    public Map<Shade, Shade> replaceColors;

    @SerializedName("renderingMultiplier")
    public Float renderingMultiplier;

    @SerializedName("imageType")
    public String imageType;

    public ImageResource() {
    }

    public ImageResource(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl(View view) {
        // A missing URL, or one starting with ../, is replaced by the path that the screen's
        // ImageResourceProvider maps from fileName. That path can be null, and then the next call
        // tries again.
        if (url == null || url.startsWith("../")) {
            url = UIUtils.getScreenRecursively(view).getResourceNode().imageProvider.getResourcePathByFileName(fileName);
        }
        return url;
    }

    public boolean isWithFile() {
        // True when either a file name or a URL is set.
        return fileName != null || url != null;
    }

    public String getType(View view) {
        // The type is derived from the extension of the resolved URL and is computed again until a
        // non-empty value is stored.
        if (TextUtils.isEmpty(imageType)) {
            imageType = ResourceUtils.getImageTypeByExt(getUrl(view));
        }
        return imageType;
    }
}
