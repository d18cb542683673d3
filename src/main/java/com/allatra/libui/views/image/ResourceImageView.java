/*
 * An image view that shows either a raster image loaded by Glide or a vector command batch, and
 * sizes and positions itself inside its container. The scale mode, anchors, viewport and in-parent
 * factor are only stored by their setters. requestReposition reads them on each measure, when a
 * non-null drawable arrives and when the viewport changes. setContainer must be called before
 * measuring, because onMeasure reads the container's layout params. A generation counter makes a
 * vector load that finishes after a newer setResource call discard its result.
 */
package com.allatra.libui.views.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.allatra.commons.LibCommonsCore;
import com.allatra.libui.LibUICore;
import com.allatra.libui.drawables.vector.ColorReplacer;
import com.allatra.libui.drawables.vector.CommandBatchDrawable;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.utils.ResourceUtils;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.percent.PercentHelper;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.ViewPort;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

public class ResourceImageView extends AppCompatImageView {

    /**
     * Set through setContainer. It is passed to resource type and URL lookups and is read in
     * onMeasure and requestReposition.
     */
    private View container;
    private String scaleMode = "";
    private ViewPort viewport;
    private PercentHelper helper = new PercentHelper();
    private DimensionUnit scaleAnchorX = new DimensionUnit(50f);
    private DimensionUnit scaleAnchorY = new DimensionUnit(50f);
    /**
     * Replaced by the imageSize value from ImageData when one is given.
     */
    private float inParentScaleFactor = 100f;
    /**
     * Incremented by every setResource call. Pending vector callbacks compare their captured copy
     * against it.
     */
    private int resourceGeneration;


    public ResourceImageView(Context context) {
        super(context);
    }

    public ResourceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Repositioning happens first, and then the helper derives this view's layout params from
        // the container's width and height. Measuring with EXACTLY specs built from those params
        // makes the computed size win over the parent's spec.
        requestReposition();
        helper.calculateChildParams(container.getLayoutParams().width, container.getLayoutParams().height, this);
        super.onMeasure(MeasureSpec.makeMeasureSpec(getLayoutParams().width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.EXACTLY));
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // A reposition needs a drawable's intrinsic size, so nothing is recomputed when the image
        // is cleared.
        if (drawable != null) {
            requestReposition();
        }
    }

    public void setContainer(View container) {
        this.container = container;
    }

    /**
     * Only non-empty values replace the current ones. TextUtils.isEmpty treats null and "" alike,
     * so the undefined mode can't be set through this method.
     */
    public void setScaleParamsSafe(String scaleMode, DimensionUnit scaleAnchorX, DimensionUnit scaleAnchorY) {
        if (!TextUtils.isEmpty(scaleMode)) {
            setScaleMode(scaleMode);
        }

        if (scaleAnchorX != null) {
            setScaleAnchorX(scaleAnchorX);
        }

        if (scaleAnchorY != null) {
            setScaleAnchorY(scaleAnchorY);
        }
    }

    public void setScaleMode(String scaleMode) {
        // No reposition happens here, so the new mode takes effect at the next measure or drawable
        // change.
        this.scaleMode = scaleMode;
    }

    public void setScaleAnchorX(DimensionUnit scaleAnchorX) {
        this.scaleAnchorX = scaleAnchorX;
    }

    public void setScaleAnchorY(DimensionUnit scaleAnchorY) {
        this.scaleAnchorY = scaleAnchorY;
    }

    public void setViewport(ViewPort viewport) {
        this.viewport = viewport;

        // setting a viewport clears the scale mode
        this.scaleMode = "";

        requestReposition();
    }

    public void setInParentScaleFactor(float inParentScaleFactor) {
        this.inParentScaleFactor = inParentScaleFactor;
    }

    public void setResource(ImageResource resource) {
        // The counter is bumped even for null, so clearing the image also drops a vector load that
        // is still in flight.
        resourceGeneration++;
        if (resource == null) {
            setImageDrawable(null);
            return;
        }

        // Clearing this view's Glide request before any new load keeps an earlier raster request
        // from landing after the new resource. This applies to the vector path as well.
        Glide.with(getContext()).clear(this);
        switch (resource.getType(container)) {
            case ImageType.ImageTypeRaster:
                setRasterImage(resource.getUrl(container));
                break;
            case ImageType.ImageTypeBin:
                setVectorImage(resource.getUrl(container), new ColorReplacer(resource.replaceColors));
                break;
            // An unrecognized type starts no new load.
            default:
        }
    }

    private void requestReposition() {
        // Drawables with no intrinsic size report values of 0 or less and can't be scaled, so
        // repositioning is skipped for them.
        if (container == null || getDrawable() == null) {
            return;
        }

        if (getDrawable().getIntrinsicWidth() <= 0 || getDrawable().getIntrinsicHeight() <= 0) {
            return;
        }

        UIUtils.repositionView(
                this,
                container,
                scaleMode,
                scaleAnchorX,
                scaleAnchorY,
                this.viewport,
                this.inParentScaleFactor,
                getDrawable().getIntrinsicWidth(),
                getDrawable().getIntrinsicHeight());
    }

    private void setRasterImage(String url) {
        // SIZE_ORIGINAL stops Glide from downsampling to the view's size, so the intrinsic size
        // used by requestReposition is the source image's size.
        Glide.with(getContext()).load(ResourceUtils.getValidImageUri(url))
                .apply(new RequestOptions().override(SIZE_ORIGINAL, SIZE_ORIGINAL))
                .into(this);
    }

    private void setVectorImage(String url, ColorReplacer colorReplacer) {
        final long startTime = System.nanoTime();
        // Captured now so that the callback can tell whether a later setResource call has
        // superseded this request.
        final int generation = resourceGeneration;
        LibUICore.getBatchStorage().load(url, batch -> {
            if (generation != resourceGeneration) {
                return;
            }
            setImageDrawable(new CommandBatchDrawable(batch.createRenderer(colorReplacer)));
            // Reports the elapsed nanoseconds from the load request until the drawable is set.
            LibCommonsCore.getPerformanceCore().onStat(2, System.nanoTime() - startTime);
        });
    }

}
