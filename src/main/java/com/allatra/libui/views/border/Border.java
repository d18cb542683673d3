/*
 * Holds a serialized border description (color, stroke width, corner radii, clipping flag and how
 * sizes are measured) and turns it into drawing objects. Callers fill missing fields with
 * defaultInit or merge changes with updateBorder, then call generatePaths with the view size. That
 * call builds the stroke outline, the optional inner clip path and the stroke paint.
 * generateDrawable reuses the radii and paint from that call, so it only works after
 * generatePaths.
 */
package com.allatra.libui.views.border;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.LibCommonsCore;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.Shade;

import java.util.ArrayList;
import java.util.List;

public class Border {

  @SerializedName("color")
  public Shade color;

  @SerializedName("width")
  public DimensionUnit width;

  @SerializedName("radius")
  public List<DimensionUnit> radius;

  @SerializedName("shouldClip")
  public Boolean shouldClip;

  @SerializedName("calculationType")
  public String calculationType = "";


  private Path path;
  private Path clipPath;
  private Paint paint;
  private float[] radii;


  public Border() {
  }

  /**
   * A null source leaves every field unset. Only the width is copied into a new object; color and
   * the radius list are shared with the source.
   */
  public Border(Border border) {
    if (border == null)
      return;
    this.width = border.width != null ? new DimensionUnit(border.width) : null;
    this.color = border.color;
    this.radius = border.radius;
    this.shouldClip = border.shouldClip;
    this.calculationType = border.calculationType;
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

  public void generatePaths(int viewWidth, int height) {
    // With no calculation type and one or four radii, every size is measured against the view
    // height.
    if (TextUtils.isEmpty(calculationType) && (radius.size() == 1 || radius.size() == 4)) {
      calculationType = CalculationType.CalculationTypeByHeight;
    }
    UIUtils.normalizeCornerRadius(this.radius);

    // When the stroke has a nonzero size, the clip rectangle below is widened by one pixel on each
    // side so content slightly overlaps the stroke, which is drawn on top afterwards.
    float calculatedWidth = this.width.size != 0 ? 1 : 0;
    float width = this.width.getSizeInPixel(LibCommonsCore.getGlobalContext(), sideForWidth(viewWidth, height));

    radii = new float[this.radius.size()];
    float[] clipRadii = new float[this.radius.size()];
    for (int i = 0; i < this.radius.size(); i++) {
      this.radii[i] = this.radius.get(i).getSizeInPixel(LibCommonsCore.getGlobalContext(), sideForCorner(i, viewWidth, height));
      // The inner clip corners shrink by the stroke width and never go below zero; for example,
      // radius 10 and width 4 give a clip radius of 6.
      clipRadii[i] = Math.max(this.radii[i] - width, 0);
    }

    // The stroke is centered on the path, so the outline is inset by half the stroke width.
    float x = width / 2.0f;
    float y = width / 2.0f;
    float fullWidth = viewWidth - width;
    float fullHeight = height - width;

    RectF oval = new RectF(x, y, fullWidth + x, fullHeight + y);

    this.path = new Path();
    this.path.addRoundRect(oval, this.radii, Path.Direction.CW);

    // A null flag counts as clipping. For a 100x100 view with width 4, the outline rect is
    // (2,2,98,98) and the clip rect is (3,3,97,97).
    if (this.shouldClip == null || this.shouldClip) {
      this.clipPath = new Path();
      RectF clipOval = new RectF(width - calculatedWidth,
          width - calculatedWidth,
          fullWidth + calculatedWidth,
          fullHeight + calculatedWidth);
      this.clipPath.addRoundRect(clipOval, clipRadii, Path.Direction.CW);
    } else {
      this.clipPath = null;
    }

    this.paint = new Paint();
    this.paint.setColor(color != null ? color.getDec() : Color.TRANSPARENT);
    this.paint.setStrokeWidth(width);
    this.paint.setAntiAlias(true);
    this.paint.setStyle(Paint.Style.STROKE);
  }


  /**
   * Copies only the fields the argument actually sets; null fields and an empty calculation type
   * keep the current values.
   */
  public void updateBorder(Border border) {
    if (border.width != null) {
      width = border.width;
    }
    if (border.color != null) {
      color = border.color;
    }
    if (border.radius != null) {
      radius = border.radius;
    }
    if (border.shouldClip != null) {
      shouldClip = border.shouldClip;
    }
    if (!TextUtils.isEmpty(border.calculationType)) {
      calculationType = border.calculationType;
    }
  }

  /**
   * Builds the view background from the radii and paint made by the last generatePaths call, with
   * the stroke width truncated to whole pixels.
   */
  Drawable generateDrawable(int bgColor) {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setColor(bgColor);
    gradientDrawable.setCornerRadii(radii);
    gradientDrawable.setStroke((int) paint.getStrokeWidth(), paint.getColor());
    return gradientDrawable;
  }

  /**
   * Fills the unset fields that generatePaths reads, giving zero width, no radii and clipping on.
   */
  void defaultInit() {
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
   * Only byWidth measures the stroke width against the view width; every other type, including
   * proportional and empty, uses the height.
   */
  private int sideForWidth(int width, int height) {
    switch (calculationType) {
      case CalculationType.CalculationTypeByWidth:
        return width;
      default:
        return height;
    }
  }

  /**
   * The default case alternates sides by index: even entries take the width and odd entries take
   * the height, matching the x/y pairs of Android radii arrays.
   */
  private int sideForCorner(int cornerIndex, int width, int height) {
    switch (calculationType) {
      case CalculationType.CalculationTypeByHeight:
        return height;
      case CalculationType.CalculationTypeByWidth:
        return width;
      default:
        return cornerIndex % 2 != 0 ? height : width;
    }
  }
}
