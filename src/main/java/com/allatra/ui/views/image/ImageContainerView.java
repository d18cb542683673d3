/*
 * Bordered frame layout that wraps a single ResourceImageView. Construction inflates the image
 * layout into this view, looks up the image view and registers this layout as its container, which
 * the image view needs before it can measure. Constructors that receive XML attributes then read
 * the QTImage attributes and pass the resource file name, scale mode and anchors to the image
 * view.
 */
package com.allatra.ui.views.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allatra.commons.utils.LogUtils;
import com.allatra.ui.R;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.views.framelayout.BorderedFrameLayout;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.ViewPort;

import timber.log.Timber;

import static com.allatra.ui.views.image.ScaleMode.ScaleModeCenter;
import static com.allatra.ui.views.image.ScaleMode.ScaleModeClipToFit;
import static com.allatra.ui.views.image.ScaleMode.ScaleModeNoScale;
import static com.allatra.ui.views.image.ScaleMode.ScaleModeUndefined;

public class ImageContainerView extends BorderedFrameLayout implements ResourceImageContainer {
    protected ResourceImageView batchView;

    public ImageContainerView(@NonNull final Context context) {
        super(context);
        // Without attributes, the image view keeps its own defaults.
        initUI();
    }

    public ImageContainerView(@NonNull final Context context, @Nullable final AttributeSet aAttrs) {
        super(context, aAttrs);
        // initUI has to run first because applyAttrs writes into batchView.
        initUI();
        applyAttrs(aAttrs);
    }

    public ImageContainerView(@NonNull final Context context, @Nullable final AttributeSet aAttrs, final int defStyleAttr) {
        super(context, aAttrs, defStyleAttr);
        initUI();
        applyAttrs(aAttrs);
    }

    @Override public ResourceImageView getResourceImageView() {
        return batchView;
    }

    public void setViewport(ViewPort aViewport) {
        // Only forwards the viewport; the image view clears its scale mode when a viewport is set.
        getResourceImageView().setViewport(aViewport);
    }

    protected void initUI() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this view makes the inflated children part of the layout, so findViewById
        // can then locate the image view by id.
        inflater.inflate(R.layout.image, this, true);
        this.batchView = findViewById(R.id.command_batch);
        // Without this link, ResourceImageView.onMeasure would have no container whose size to
        // read.
        batchView.setContainer(this);
    }

    private void applyAttrs(@Nullable final AttributeSet aAttrs) {
        Timber.d("applyAttrs(%s)", LogUtils.attrsToReadable(aAttrs));
        TypedArray a = getContext().obtainStyledAttributes(aAttrs, R.styleable.QTImage);
        // An absent scaleMode attribute reads as 0, which parseScaleMode maps to
        // ScaleModeUndefined.
        final int scaleModeIndex = a.getInt(R.styleable.QTImage_scaleMode, 0);
        final String scaleAnchorX = a.getString(R.styleable.QTImage_scaleAnchorX);
        final String scaleAnchorY = a.getString(R.styleable.QTImage_scaleAnchorY);
        final String resource = a.getString(R.styleable.QTImage_resource);
        // The resource is only wrapped as a file name here; the image view decides how to load it.
        if (resource != null) {
            ImageResource imageRes = new ImageResource();
            imageRes.fileName = resource;
            getResourceImageView().setResource(imageRes);
        }
        // Scale mode is always written, so XML without the attribute sets it to undefined rather
        // than keeping a prior value.
        getResourceImageView().setScaleMode(parseScaleMode(scaleModeIndex));
        if (scaleAnchorX != null) {
            // Anchor strings are passed to DimensionUnit as given; absent anchors keep the image
            // view's defaults.
            getResourceImageView().setScaleAnchorX(new DimensionUnit(scaleAnchorX));
        }
        if (scaleAnchorY != null) {
            getResourceImageView().setScaleAnchorY(new DimensionUnit(scaleAnchorY));
        }
        // Releases the TypedArray; its values must not be read after this.
        a.recycle();
    }

    @ScaleMode
    private String parseScaleMode(final int aScaleModeIndex) {
        @ScaleMode String ret = ScaleModeUndefined;
        // Maps the XML enum index: 1 to center, 2 to noScale and 3 to clipToFit; 0 and any other
        // number give undefined.
        switch (aScaleModeIndex) {
            case 1:
                ret = ScaleModeCenter;
                break;
            case 2:
                ret = ScaleModeNoScale;
                break;
            case 3:
                ret = ScaleModeClipToFit;
                break;
        }
        return ret;
    }
}
