package com.allatra.ui.views.border;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.CommonsCoreKt;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.Shade;

import java.util.ArrayList;
import java.util.List;

/**
 * An object representing a border style.
 * Supposed to be included in {@link ViewData}. It can be used to draw a border with specified color and width, and
 * with each corner having a configured radius.
 */
public class Border {
    /**
     * The width of the border described by the object.
     */
    @SerializedName(value = "width")
    public DimensionUnit width;

    /**
     * The color of the border described by the object.
     */
    @SerializedName(value = "color")
    public Shade color;

    /**
     * A list of {@link DimensionUnit}s describing the radius of the corners of the border.<br/>
     * The list is normalized by {@link UIUtils#normalizeCornerRadius} before the radii are calculated.
     */
    @SerializedName(value = "radius")
    public List<DimensionUnit> radius;

    /**
     * If set to <tt>false</tt>, clipping won't be applied to parent View.
     */
    @SerializedName(value = "shouldClip")
    public Boolean shouldClip;

    /**
     * Stroke width in px
     */
    public float strokeWidth;

    /**
     * An array containing radii of the border in px.<br/>
     * The radii are calculated from the {@link Border#radius} list.
     *
     * @see #radius
     */
    public float[] radii;

    /**
     * A {@link Shade} to be used as fill color for shape with the border.
     */
    @SerializedName(value = "fillColor")
    public Shade fillColor;

    /**
     * Indicates which side of the view relative sizes are calculated from.
     *
     * @see CalculationType
     */
    @SerializedName(value = "calculationType")
    public String calculationType = CalculationType.CalculationTypeUndefined;

    /**
     * Path object for drawing the outer border line.
     */
    private Path path;

    /**
     * Path object for clipping the child Views if {@link #shouldClip} is set to <tt>true</tt>
     */
    private Path clipPath;

    private Paint paint;

    public Border() {
    }

    /**
     * Copy constructor: a null source leaves every field at its default. Only width is copied
     * deeply; color, the radius list, shouldClip and calculationType are shared. fillColor and the
     * computed px values, paths and paint are not carried over.
     */
    public Border(Border other) {
        if (other == null) return;

        this.width = other.width == null ? null : new DimensionUnit(other.width);
        this.color = other.color;
        this.radius = other.radius;
        this.shouldClip = other.shouldClip;
        this.calculationType = other.calculationType;
    }

    public Path getPath() {
        return path;
    }

    public Path getClipPath() {
        return clipPath;
    }

    public Paint getPaint() {
        return paint;
    }

    public void ensureCalculationType() {
        // Needs a non-null radius (see defaultInit). An empty type becomes byHeight only for 1 or
        // 4 radii; other counts stay undefined, so sideForCorner alternates width and height.
        if (TextUtils.isEmpty(calculationType) && (radius.size() == 1 || radius.size() == 4)) {
            calculationType = CalculationType.CalculationTypeByHeight;
        }
    }

    /**
     * Order matters: the type must be settled before sizes are computed, and calculateClippingPath
     * reads the strokeWidth and radii set just before it.
     */
    public void generatePaths(int w, int h) {
        ensureCalculationType();
        this.strokeWidth = calculateStrokeWidth(w, h);
        this.radii = calculateRadii(w, h);
        calculateClippingPath(w, h);
    }

    public float calculateStrokeWidth(int w, int h) {
        return width.getSizeInPixel(CommonsCoreKt.getAppContext(), sideForWidth(w, h));
    }

    public float[] calculateRadii(int w, int h) {
        // Normalization runs on a copy, so the configured radius list stays as given.
        List<DimensionUnit> radii = new ArrayList<>(radius);

        UIUtils.normalizeCornerRadius(radii);
        float[] resultRadii = new float[radii.size()];
        for (int i = 0; i < radii.size(); i++) {
            DimensionUnit radius = radii.get(i);
            resultRadii[i] = radius.getSizeInPixel(CommonsCoreKt.getAppContext(), sideForCorner(i, w, h));
        }
        return resultRadii;
    }

    public void calculateClippingPath(int w, int h) {
        // With a visible stroke, the clip rectangle grows one px into the stroke on each side, so
        // children meet the stroke's inner edge.
        int offset = (width.size != 0) ? 1 : 0;
        float halfWidth = strokeWidth / 2;

        float[] clippingRadii = new float[radii.length];
        for (int i = 0; i < radii.length; i++) {
            // Inner corners shrink by the stroke width, floored at 0: radius 10, stroke 4 gives 6;
            // radius 3 gives 0.
            clippingRadii[i] = Math.max(radii[i] - strokeWidth, 0);
        }

        // The stroke is centred on the path, so an inset of half the width keeps it inside the
        // view: w=100, stroke 4 gives left 2 and right 98.
        RectF rectF = new RectF(halfWidth, halfWidth, w - strokeWidth + halfWidth, h - strokeWidth + halfWidth);
        RectF clipRectF = new RectF(strokeWidth - offset, strokeWidth - offset, w - strokeWidth + offset, h - strokeWidth + offset);

        this.path = new Path();
        this.path.addRoundRect(rectF, radii, Path.Direction.CW);

        // A null shouldClip counts as true.
        if (shouldClip == null || shouldClip) {
            this.clipPath = new Path();
            this.clipPath.addRoundRect(clipRectF, clippingRadii, Path.Direction.CW);
        } else {
            this.clipPath = null;
        }

        this.paint = new Paint();
        // A null color gives 0, a transparent stroke.
        this.paint.setColor(color != null ? color.getDec() : 0);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Update non-null fields of this object with non-null fields of the passed {@link Border} object.
     * Used to set border fields to View's state which is not the default one.
     *
     * @param other a {@link Border} to update the fields from.
     */
    public void updateBorder(Border other) {
        // other must be non-null. An empty calculationType counts as unset, and fillColor is never
        // merged. Paths are not regenerated here.
        if (other.width != null) {
            this.width = other.width;
        }

        if (other.color != null) {
            this.color = other.color;
        }

        if (other.radius != null) {
            this.radius = other.radius;
        }

        if (other.shouldClip != null) {
            this.shouldClip = other.shouldClip;
        }

        if (!TextUtils.isEmpty(other.calculationType)) {
            this.calculationType = other.calculationType;
        }
    }

    /**
     * Creates a background drawable filled with the given color and stroked with the border's paint.
     */
    Drawable generateDrawable(int bgColor) {
        // Needs generatePaths first, since it reads radii and paint. The stroke width is truncated
        // to an int.
        GradientDrawable gradient = new GradientDrawable();

        gradient.setColor(bgColor);
        gradient.setCornerRadii(radii);
        gradient.setStroke((int) this.paint.getStrokeWidth(), this.paint.getColor());
        return gradient;
    }

    /**
     * Fills nulls so the size calculations can run: width 0 means no stroke is drawn, and clipping
     * is on.
     */
    public void defaultInit() {
        if (this.width == null) {
            this.width = new DimensionUnit(0f);
        }

        if (this.radius == null) {
            this.radius = new ArrayList<>();
        }

        if (this.shouldClip == null) {
            this.shouldClip = true;
        }
    }

    /**
     * Determine what width/height to use for calculating relative border width depending on {@link #calculationType}
     */
    private int sideForWidth(int w, int h) {
        // Every type except byWidth, including proportional and undefined, measures the stroke
        // from the height.
        switch (calculationType) {
            case CalculationType.CalculationTypeByWidth:
                return w;
            default:
                return h;
        }
    }

    /**
     * Determine which corner radii will be calculated from which view dimensions (either width or height) depending on
     * {@link #calculationType}
     */
    private int sideForCorner(int cornerIndex, int w, int h) {
        switch (calculationType) {
            case CalculationType.CalculationTypeByWidth:
                return w;
            case CalculationType.CalculationTypeByHeight:
                return h;
            default:
                // Even indexes scale by width and odd ones by height, following the x, y order of
                // the corner arrays passed to Path.addRoundRect and
                // GradientDrawable.setCornerRadii.
                return cornerIndex % 2 != 0 ? h : w;
        }
    }
}
