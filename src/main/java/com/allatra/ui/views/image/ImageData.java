/*
 * Image description read with Gson and applied to any view that exposes a ResourceImageView.
 * injectImageDataOnly sets scale parameters, viewport and size factor first, then folds the
 * deprecated colour map into the resource. The resource is set last, so the image view already
 * holds its positioning inputs when the new drawable arrives. Unset fields leave the view's
 * current values in place.
 */
package com.allatra.ui.views.image;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.Shade;
import com.allatra.ui.views.view.ViewData;
import com.allatra.ui.views.view.ViewPort;

import java.util.Map;

public class ImageData extends ViewData {
    @SerializedName("source")
    public ImageResource imageRes;
    @SerializedName("scaleMode")
    @ScaleMode
    public String scaleMode;
    @SerializedName("scaleAnchorX")
    public DimensionUnit scaleAnchorX;
    @SerializedName("scaleAnchorY")
    public DimensionUnit scaleAnchorY;
    @SerializedName("viewport")
    public ViewPort viewport;
    @SerializedName("imageSize")
    public Float imageSize;
    @SerializedName("replaceColors")
    @Deprecated
    public Map<Shade, Shade> replaceColors;

    @Override
    public void injectData(ViewGroup aParent, View aView) {
        super.injectData(aParent, aView);
        // When the assertion call returns true, the view is not treated as a container and nothing
        // image-specific is applied.
        if (Assertions.assertInstanceOf(aView, ResourceImageContainer.class)) {
            return;
        }
        ResourceImageContainer viewContainer = (ResourceImageContainer) aView;
        injectImageDataOnly(viewContainer);
    }

    /**
     * Public so callers can apply image settings to a container without the base ViewData steps.
     */
    public void injectImageDataOnly(ResourceImageContainer aContainer) {
        injectImageScale(aContainer);
        // Runs after injectImageScale, and a non-null viewport makes the view reset its scale mode
        // to undefined, so a scaleMode in the same data is dropped.
        injectViewPort(aContainer);
        injectImageSize(aContainer);
        injectLegacyReplaceColors();
        injectResource(aContainer);
    }

    @Deprecated
    private void injectLegacyReplaceColors() {
        // Writes into imageRes itself; colours already on the resource take precedence over the
        // top-level map.
        if (imageRes != null && imageRes.replaceColors == null) {
            imageRes.replaceColors = replaceColors;
        }
    }

    private void injectResource(ResourceImageContainer aContainer) {
        if (imageRes == null) {
            return;
        }
        // TextUtils.isEmpty is true for both null and empty, so getType runs whenever no type is
        // given, before the resource reaches the view.
        if (TextUtils.isEmpty(imageRes.imageType)) {
            imageRes.getType(aContainer.getResourceImageView());
        }
        aContainer.getResourceImageView().setResource(imageRes);
    }

    private void injectImageScale(ResourceImageContainer aContainer) {
        // setScaleParamsSafe skips an empty mode and null anchors, so fields missing from the data
        // keep the view's values.
        aContainer.getResourceImageView().setScaleParamsSafe(scaleMode, scaleAnchorX, scaleAnchorY);
    }

    private void injectViewPort(ResourceImageContainer aContainer) {
        if (viewport == null) {
            return;
        }
        aContainer.getResourceImageView().setViewport(viewport);
    }

    private void injectImageSize(ResourceImageContainer aContainer) {
        if (imageSize == null) {
            return;
        }
        aContainer.getResourceImageView().setInParentScaleFactor(imageSize);
    }
}
