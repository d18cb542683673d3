/*
 * Describes an image view as Gson-mapped fields and applies them to a view after the base ViewData
 * injection. injectData returns early when the Assertions call returns true. Otherwise it casts
 * the view to ResourceImageContainer and pushes the fields into its ResourceImageView in a fixed
 * order. Each null field is skipped, so the view keeps its current value. The order has effects:
 * setViewport clears the scale mode, so a viewport overrides a scale mode given in the same data.
 * The legacy colors must also be merged into imageRes before setResource, which builds its
 * ColorReplacer from the resource's own map.
 */
package com.allatra.libui.views.image;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.CollectionUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.Shade;
import com.allatra.libui.views.view.ViewData;
import com.allatra.libui.views.view.ViewPort;

import java.util.HashMap;
import java.util.Map;

public class ImageData extends ViewData {

    @SerializedName("source")
    public ImageResource imageRes;
    /**
     * Used only as a fallback when the resource's own replaceColors map is empty.
     */
    @Deprecated
    @SerializedName("replaceColors")
    public Map<Shade, Shade> replaceColors = new HashMap<>();
    @SerializedName("scaleMode")
    public String scaleMode;
    @SerializedName("scaleAnchorX")
    public DimensionUnit scaleAnchorX;
    @SerializedName("scaleAnchorY")
    public DimensionUnit scaleAnchorY;
    @SerializedName("viewport")
    public ViewPort viewport;
    /**
     * Passed to setInParentScaleFactor, replacing its default of 100 only when present.
     */
    @SerializedName("imageSize")
    public Float imageSize;


    @Override
    public void injectData(@Nullable ViewGroup parent, View view) {
        super.injectData(parent, view);

        if (Assertions.assertInstanceOf(view, ResourceImageContainer.class)) {
            return;
        }

        injectImageDataOnly((ResourceImageContainer) view);
    }

    /**
     * Public so a caller can apply the image fields without the base ViewData injection.
     */
    public void injectImageDataOnly(ResourceImageContainer container) {
        injectImageScale(container);
        injectViewPort(container);
        injectImageSize(container);
        injectLegacyReplaceColors();
        injectResource(container);
    }

    @Deprecated
    private void injectLegacyReplaceColors() {
        // The copy is skipped when there is no resource or when the resource already has its own
        // colors. The map is assigned by reference, not copied.
        if (imageRes == null || !CollectionUtils.isEmpty(imageRes.replaceColors)) {
            return;
        }

        imageRes.replaceColors = this.replaceColors;
    }

    private void injectResource(ResourceImageContainer container) {
        if (imageRes == null) {
            return;
        }
        container.getResourceImageView().setResource(imageRes);
    }

    private void injectImageScale(ResourceImageContainer container) {
        // Empty or null values are ignored inside setScaleParamsSafe, so the values already on the
        // view remain.
        container.getResourceImageView().setScaleParamsSafe(scaleMode, scaleAnchorX, scaleAnchorY);
    }

    private void injectViewPort(ResourceImageContainer container) {
        if (viewport == null) {
            return;
        }
        container.getResourceImageView().setViewport(viewport);
    }

    private void injectImageSize(ResourceImageContainer container) {
        if (imageSize == null) {
            return;
        }
        container.getResourceImageView().setInParentScaleFactor(imageSize);
    }
}
