/*
 * Image view that sizes and places itself inside its container from the drawable's intrinsic size.
 * Each measure pass and each new non-null drawable runs UIUtils.repositionView with the scale
 * mode, anchors, viewport and scale factor. The view is then measured exactly at the size written
 * into its layout params. setResource merges a resource description into the stored one and either
 * loads a new drawable or updates the current command-batch drawable in place, with a generation
 * counter discarding loads overtaken by a newer call. setContainer must be called before the first
 * measure.
 */
package com.allatra.ui.views.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.allatra.commons.CommonsCoreKt;
import com.allatra.ui.UICore;
import com.allatra.ui.drawables.vector.CommandBatchDrawable;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.utils.DataUtils;
import com.allatra.ui.utils.ResourceUtils;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.percent.PercentHelper;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.ViewPort;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static com.allatra.ui.views.image.ScaleMode.ScaleModeUndefined;

public class ResourceImageView extends AppCompatImageView {
    private String scaleMode = ScaleModeUndefined;
    /**
     * Set by ImageContainerView.initUI; onMeasure reads its layout params, so it must not be null
     * by then.
     */
    private View container;
    private PercentHelper helper = new PercentHelper();
    private DimensionUnit scaleAnchorX = new DimensionUnit(50.0f);
    private DimensionUnit scaleAnchorY = new DimensionUnit(50.0f);
    private ViewPort viewport;
    private float inParentScaleFactor = 100.0f;
    /**
     * Incremented on every setResource call, including a null resource; a load callback compares
     * against it to tell whether it is still current.
     */
    private int resourceGeneration;
    /**
     * Accumulates merged fields across calls without a file and is replaced by a fresh instance
     * when a file is given.
     */
    private ImageResource imageResource = new ImageResource();

    public ResourceImageView(final Context context) {
        super(context);
    }

    public ResourceImageView(final Context context, final AttributeSet aAttrs) {
        super(context, aAttrs);
    }

    @Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        requestReposition();
        // The helper computes this view's own params from the container's layout width and height.
        helper.calculateChildParams(container.getLayoutParams().width, container.getLayoutParams().height, this);
        // The parent's measure specs are ignored; the view takes exactly the width and height that
        // the previous two steps left in its layout params.
        super.onMeasure(makeMeasureSpec(getLayoutParams().width, EXACTLY),
                makeMeasureSpec(getLayoutParams().height, EXACTLY));
    }

    @Override public void setImageDrawable(final Drawable aDrawable) {
        super.setImageDrawable(aDrawable);
        // A null drawable clears the image without repositioning.
        if (aDrawable != null) {
            requestReposition();
        }
    }

    public void setContainer(final View aContainer) {
        container = aContainer;
    }

    /**
     * An empty mode or null anchor is skipped, so callers can pass partial data without resetting
     * existing values.
     */
    public void setScaleParamsSafe(String aScaleMode, DimensionUnit aScaleAnchorX, DimensionUnit aScaleAnchorY) {
        if (!TextUtils.isEmpty(aScaleMode)) {
            setScaleMode(aScaleMode);
        }
        if (aScaleAnchorX != null) {
            setScaleAnchorX(aScaleAnchorX);
        }
        if (aScaleAnchorY != null) {
            setScaleAnchorY(aScaleAnchorY);
        }
    }

    public void setScaleMode(String scaleMode) {
        // These setters do not reposition; the new values apply at the next measure or drawable
        // change.
        this.scaleMode = scaleMode;
    }

    public void setScaleAnchorX(DimensionUnit scaleAnchorX) {
        this.scaleAnchorX = scaleAnchorX;
    }

    public void setScaleAnchorY(DimensionUnit scaleAnchorY) {
        this.scaleAnchorY = scaleAnchorY;
    }

    public void setViewport(ViewPort aViewport) {
        viewport = aViewport;
        // Viewport and scale mode do not combine: setting a viewport resets the mode, and the
        // reposition uses the viewport with the undefined mode.
        scaleMode = ScaleModeUndefined;
        requestReposition();
    }

    public void setInParentScaleFactor(float aInParentScaleFactor) {
        inParentScaleFactor = aInParentScaleFactor;
    }

    public void setResource(ImageResource imageResource) {
        resourceGeneration++;
        // A null resource clears the drawable; the generation was already raised, so any load
        // still running is discarded too.
        if (imageResource == null) {
            setImageDrawable(null);
            return;
        }
        if (imageResource.isWithFile()) {
            // A new file starts from an empty resource so fields of the previous image are not
            // carried over; without a file, the merge updates the existing one.
            this.imageResource = new ImageResource();
        }
        DataUtils.merge(this.imageResource, imageResource, false);
        if (imageResource.isWithFile()) {
            // A load that finishes after a newer resource was set is dropped.
            final int generation = resourceGeneration;
            ResourceUtils.load(this, this.imageResource, drawable -> {
                // For example, setResource(A) raises the generation to 1 and setResource(B) raises
                // it to 2; when A's load finishes it sees 1 against 2, and its drawable is
                // ignored.
                if (generation == resourceGeneration) {
                    setImageDrawable(drawable);
                }
            });
        } else if (getDrawable() instanceof CommandBatchDrawable) {
            CommandBatchDrawable proxy = (CommandBatchDrawable) getDrawable();
            if (imageResource.replaceColors != null) {
                proxy.replaceColors(imageResource.replaceColors);
            }
            if (imageResource.renderingMultiplier != null) {
                proxy.setRenderingMultiplier(imageResource.renderingMultiplier);
            }
        }
    }

    private void requestReposition() {
        if (container == null || getDrawable() == null) {
            return;
        }
        // Drawables without an intrinsic size, such as a ColorDrawable reporting -1, give no
        // aspect to position by, so they are skipped.
        if (getDrawable().getIntrinsicWidth() <= 0 || getDrawable().getIntrinsicHeight() <= 0) {
            return;
        }
        UIUtils.repositionView(this, container, scaleMode, scaleAnchorX, scaleAnchorY, viewport,
                inParentScaleFactor, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
    }

    private void setRasterImage(@NonNull String aFile) {
        // Loads the URI from ResourceUtils at original size instead of the view's size, so the
        // intrinsic dimensions used for repositioning are the image's own.
        Glide.with(getContext()).load(ResourceUtils.getValidImageUri(aFile))
                .apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)).into(this);
    }

    private void setVectorImage(@NonNull String aFile) {
        long time = System.nanoTime();
        // The callback reads the imageResource field when it runs, so the drawable uses whichever
        // resource is stored at that time; the elapsed nanoseconds are then reported to the
        // performance core.
        UICore.INSTANCE.getBatchStorage().load(aFile, (aBatch) -> {
            setImageDrawable(new CommandBatchDrawable(aBatch, imageResource));
            CommonsCoreKt.getPerformanceCore().onStat(2, System.nanoTime() - time);
        });
    }
}
