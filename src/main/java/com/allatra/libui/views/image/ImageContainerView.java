/*
 * Hosts a ResourceImageView inside a bordered frame layout and exposes it through
 * ResourceImageContainer, so data injection can reach the inner image. Every constructor calls
 * initUI first: it inflates the child layout, finds the image view and registers this layout as
 * that view's container. The image view later reads this layout's size while measuring and
 * repositioning itself. Only the constructors that receive an AttributeSet then call applyAttrs,
 * which turns XML attributes into the scale mode, the anchors and the image resource. That order
 * matters because applyAttrs writes into the view that initUI has just looked up.
 */
package com.allatra.libui.views.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.allatra.commons.utils.LogUtils;
import com.allatra.libui.R;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.views.framelayout.BorderedFrameLayout;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.ViewPort;

import timber.log.Timber;

public class ImageContainerView extends BorderedFrameLayout implements ResourceImageContainer {
    /**
     * Assigned by initUI from the inflated layout, so it is null until initUI has run.
     */
    protected ResourceImageView batchView;

    public ImageContainerView(@NonNull Context context) {
        super(context);
        initUI();
    }

    public ImageContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initUI();
        // Runs after initUI because every attribute is written into batchView, which initUI looks
        // up.
        applyAttrs(attrs);
    }

    public ImageContainerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
        applyAttrs(attrs);
    }

    @Override
    public ResourceImageView getResourceImageView() {
        return batchView;
    }

    /**
     * Delegates to the image view, which also clears its scale mode and repositions.
     */
    public void setViewport(ViewPort viewport) {
        getResourceImageView().setViewport(viewport);
    }

    protected void initUI() {
        // With attachToRoot set to true, the inflated child is added directly to this layout, so
        // findViewById below can locate it.
        LayoutInflater.from(getContext()).inflate(R.layout.image, this, true);
        batchView = findViewById(R.id.command_batch);
        // The image view needs this container in onMeasure and for resolving resources, so it must
        // be registered before any resource is set.
        batchView.setContainer(this);
    }

    private void applyAttrs(AttributeSet attrs) {
        Timber.d("applyAttrs(%s)", LogUtils.attrsToReadable(attrs));
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.QTImage);

        // A missing scaleMode attribute yields 0, which parseScaleMode maps to the undefined value
        // "".
        int scaleMode = ta.getInt(R.styleable.QTImage_scaleMode, 0);
        String anchorX = ta.getString(R.styleable.QTImage_scaleAnchorX);
        String anchorY = ta.getString(R.styleable.QTImage_scaleAnchorY);
        String source = ta.getString(R.styleable.QTImage_resource);

        // Only a present resource attribute starts a load; without one, no resource is set.
        if (source != null) {
            ImageResource resource = new ImageResource();
            resource.fileName = source;
            getResourceImageView().setResource(resource);
        }

        // This runs whether or not the attribute is present, so a view built from XML without
        // scaleMode ends up with the undefined mode "".
        getResourceImageView().setScaleMode(parseScaleMode(scaleMode));

        // A missing anchor leaves the image view's default DimensionUnit(50f) in place.
        if (anchorX != null) {
            getResourceImageView().setScaleAnchorX(new DimensionUnit(anchorX));
        }
        if (anchorY != null) {
            getResourceImageView().setScaleAnchorY(new DimensionUnit(anchorY));
        }

        // Recycled only after every attribute has been read from it.
        ta.recycle();
    }

    /**
     * Maps the XML integer to a ScaleMode string: for example 2 gives "noScale", while 0 or any
     * unlisted value gives "", the undefined mode.
     */
    private String parseScaleMode(int scaleMode) {
        switch (scaleMode) {
            case 1:
                return ScaleMode.ScaleModeCenter;
            case 2:
                return ScaleMode.ScaleModeNoScale;
            case 3:
                return ScaleMode.ScaleModeClipToFit;
            default:
                return "";
        }
    }
}
