/*
 * Base FrameLayout for drawing elements: modify reads optional JSON keys to update id, size,
 * background fill, visibility, opacity, aspect ratio and border, then resizes and invalidates the
 * view. Width and height exclude the border, while the native size adds the border width on each
 * side, and children are placed by margins offset by that width. Drawing clips to the border's
 * inner path, fills the background, draws children, then strokes the border on top. Removal
 * notifies registered listeners depth first through the overridable child accessors before
 * detaching.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class BaseView extends FrameLayout implements UIEntity {
  /**
   * Outline and optional clip for a border of the given stroke width around a w by h content area,
   * both in native coordinates that include the border on every side.
   */
  protected class Border {
    public final Path path;
    public final Path clipPath;
    public final int width;
    public Paint paint;

    Border (int bgWidth, int bgColor, float[] bgRadius, int w, int h, boolean shouldClip) {
      width = bgWidth;
      boolean smallDraw = bgWidth == 0;
      int smallPadding = smallDraw ? 1 : 0;
      float padding = (float) bgWidth / 2;
      path = new Path();
      // The stroke is centred on its path, so insetting by half the width keeps it inside the
      // native bounds: width 4 around 100x50 gives rect (2,2)-(106,56) in a 108x58 view, painting
      // 0 to 4 and 104 to 108 across. A zero width instead draws a 1px line inset by one pixel.
      RectF rect = new RectF(padding + smallPadding, padding + smallPadding,
        bgWidth + w + padding - smallPadding, bgWidth + h + padding - smallPadding);
      // addRoundRect reads eight radii, an x and y pair for each corner.
      path.addRoundRect(rect, bgRadius, Path.Direction.CW);

      float[] clipRadius = new float[bgRadius.length];
      for (int i = 0; i < clipRadius.length; i++) {
        // Inner corners shrink by the border width so they follow the inside edge of the stroke,
        // e.g. radius 10 with width 4 gives 6; radii never go below zero.
        clipRadius[i] = Math.max(bgRadius[i] - bgWidth, 0f);
      }
      if (shouldClip) {
        clipPath = new Path();
        RectF clipRect = new RectF(bgWidth + smallPadding, bgWidth + smallPadding,
          bgWidth + w - smallPadding, bgWidth + h - smallPadding);
        clipPath.addRoundRect(clipRect, clipRadius, Path.Direction.CW);
      } else {
        clipPath = null;
      }

      paint = new Paint();
      paint.setColor(bgColor);
      paint.setStrokeWidth(smallDraw ? 1 : bgWidth);
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.STROKE);
    }
  }

  protected final DrawingAPI mAPI;
  /**
   * Offset that setPosition adds to the logical position, set by aspect-ratio correction.
   */
  protected int _aspectShiftX = 0;
  protected int _aspectShiftY = 0;
  protected int width;
  protected int height;
  protected Paint bgPaint;
  protected Border border;
  /**
   * Applied as alpha only when setVisibility(boolean) runs.
   */
  protected float opacity;
  protected float pivotXPercent;
  protected float pivotYPercent;
  protected boolean visibility;
  private ArrayList<RemoveViewListener> _onRemoveViewListeners = new ArrayList<>();
  /**
   * Logical position as last passed to setPosition, returned by getX and getY without the aspect
   * shift.
   */
  protected float _x = 0;
  protected float _y = 0;
  /**
   * Reset at the start of each modify and set when that call applied an aspect ratio.
   */
  protected boolean _coords = false;
  protected double _aspectRatio = 0f;
  /**
   * Percentage of the space removed by aspect correction that is placed before the view; 50
   * centres it.
   */
  protected int _anchorX = 50;
  protected int _anchorY = 50;
  protected String _elementId = "";

  protected BaseView (DrawingAPI drawingAPI, ViewGroup parentView, JSONObject args, boolean skipModify) throws JSONException {
    super(drawingAPI.parentViewGroup.getContext());
    mAPI = drawingAPI;

    // Attached before modify runs, so modify already works on a view inside its parent.
    if (parentView != null)
      parentView.addView(this);
    if (!skipModify)
      modify(args);
  }

  public void setColor (int color) {
    // The fill is painted in dispatchDraw under the children and inside the border clip, so a new
    // Paint replaces any earlier one.
    bgPaint = new Paint();
    bgPaint.setStyle(Paint.Style.FILL);
    bgPaint.setColor(color);
    // Background color is drawn in dispatchDraw
    setBackgroundColor(Color.TRANSPARENT);
  }

  public int getColor () {
    // White is reported while no fill has been set.
    return (bgPaint != null) ? bgPaint.getColor() : Color.WHITE;
  }

  public void setVisibility (boolean isVisible) {
    // Both visibility and opacity changes flow through here; hidden views become INVISIBLE and
    // keep their layout space.
    setAlpha(opacity);
    setVisibility((isVisible) ? View.VISIBLE : View.INVISIBLE);
  }

  public boolean isVisible () {
    return visibility;
  }

  @Override
  public WebView getWebView () {
    return mAPI.getWebView();
  }

  void modify (JSONObject args) throws JSONException {
    // Each key is optional; size and border changes only mark the native size for an update at the
    // end.
    boolean viewNeedsRedraw = false;
    _coords = false;

    if (args.has("id"))
      setId(args.getInt("id"));

    if (args.has("elementId")) {
      String elementId = args.getString("elementId");
      _elementId = elementId;
      setContentDescription(elementId);
    }

    if (args.has("tag"))
      setTag(args.get("tag"));

    boolean visibilityChanged = false;

    if (args.has("width")) {
      viewNeedsRedraw = true;
      width = args.getInt("width");
    }

    if (args.has("height")) {
      viewNeedsRedraw = true;
      height = args.getInt("height");
    }

    if (args.has("backgroundColor")) {
      setColor(args.getInt("backgroundColor"));
    }

    if (args.has("visibility")) {
      visibilityChanged = true;
      visibility = args.getBoolean("visibility");
    }

    if (args.has("opacity")) {
      visibilityChanged = true;
      opacity = (float) args.getDouble("opacity");
    }

    if (visibilityChanged) {
      setVisibility(visibility);
    }

    // Uses the width and height already read in this call, and runs before the border is built, so
    // the border wraps the corrected size.
    if (args.has("aspectRatio")) {
      _aspectRatio = args.getDouble("aspectRatio");
      correctTransformAccordingToRatio(_aspectRatio);
      _coords = true;
    }

    if (args.has("border")) {
      viewNeedsRedraw = true;
      JSONObject borderObj = args.getJSONObject("border");
      // An empty border object removes the border.
      if (borderObj.length() > 0) {
        boolean shouldClip = borderObj.optBoolean("shouldClip", true);
        JSONArray arrRadius = borderObj.getJSONArray("radius");
        float[] bgRadius = new float[arrRadius.length()];
        for (int i = 0; i < arrRadius.length(); i++) {
          bgRadius[i] = arrRadius.getInt(i);
        }
        border = new Border(borderObj.getInt("width"), borderObj.getInt("color"), bgRadius,
          width, height, shouldClip);
      } else
        border = null;
      // Children are placed again because their margins include the border width.
      for (int i = 0; i < getChildViewCount(); i++) {
        View child = getChildViewAt(i);
        if (child != null)
          repositionChild(child, child.x, child.y);
      }
    }

    if (viewNeedsRedraw)
      Utils.setSize(this, getNativeWidth(), getNativeHeight());
    invalidate();
  }

  @Override
  protected void onDraw (Canvas canvas) {
    final int netWidth = getNativeWidth();
    final int netHeight = getNativeHeight();

    super.onDraw(canvas);
  }

  @Override
  protected void dispatchDraw (Canvas canvas) {
    // The save and restore limit the clip to the fill and children, so the border stroke below is
    // drawn unclipped on top.
    canvas.save();
    if (border != null && border.clipPath != null)
      canvas.clipPath(border.clipPath);
    final int netWidth = getNativeWidth();
    final int netHeight = getNativeHeight();

    if (bgPaint != null)
      canvas.drawRect(0, 0, netWidth, netHeight, bgPaint);

    super.dispatchDraw(canvas);
    canvas.restore();

    if (border != null) {
      if (border.width > 0) {
        canvas.drawPath(border.path, border.paint);
      } else if (bgPaint != null) {
        border.paint.setColor(bgPaint.getColor());
        canvas.drawPath(border.path, border.paint);
      }
    }
  }

  protected final void repositionChild (android.view.View child, int x, int y) {
    // The cast requires the child to hold FrameLayout layout params. Coordinates are relative to
    // the inner area, so the border width is added, e.g. x 10 with border 4 gives margin 14.
    LayoutParams childParams = (LayoutParams) child.getLayoutParams();
    int adjustment = (border == null) ? 0 : border.width;
    childParams.leftMargin = adjustment + x;
    childParams.topMargin = adjustment + y;
    childParams.gravity = Gravity.LEFT | Gravity.TOP;
    child.setLayoutParams(childParams);
  }

  public float getX () {
    return _x;
  }

  public float getY () {
    return _y;
  }

  public void setPosition (int x, int y) {
    _x = x;
    _y = y;
    // The aspect shift affects only placement: position 0,0 with a Y shift of 25 places the view
    // at 0,25 while getY stays 0.
    _setPosition(x + _aspectShiftX, y + _aspectShiftY);
  }

  protected void _setPosition (int x, int y) {
    // Only a BaseView ancestor can place this view; without one the call does nothing.
    if (getParentView() != null) {
      BaseView view = getParentView();
      view.repositionChild(this, x, y);
    }
  }

  public int getAspectRatioShiftX () {
    return _aspectShiftX;
  }

  public int getAspectRatioShiftY () {
    return _aspectShiftY;
  }

  protected View getChildViewAt (int i) {
    return (View) getChildAt(i);
  }

  protected int getChildViewCount () {
    return getChildCount();
  }

  protected void addChildView (View child, int i) {
    super.addView(child, i);
  }

  public void addOnWillRemoveListener (RemoveViewListener listener) {
    _onRemoveViewListeners.add(listener);
  }

  protected String getActivityHash () {
    // Hex of the context's hash code, sent as the hash of state callbacks.
    return Integer.toHexString(getContext().hashCode());
  }


  protected BaseView getParentView () {
    ViewParent parent = getParent();

    // Skips intermediate non-BaseView containers; returns null when no BaseView ancestor exists.
    while (parent != null && !(parent instanceof BaseView)) {
      parent = parent.getParent();
    }
    return (BaseView) parent;
  }

  private void correctTransformAccordingToRatio (double ratio) {
    // Ratio is width over height, and the step is skipped if either side is zero. Width 100,
    // height 100, ratio 2: 1 < 2, so height becomes 50 and the removed 50 times anchorY 50 percent
    // gives a Y shift of 25. A view wider than the ratio shrinks its width instead.
    if (width != 0f && height != 0f) {
      float rh = (float) width / height;
      double aspect = rh < ratio
        ? width / ratio
        : height * ratio;
      if (rh < ratio) {
        _aspectShiftY = (int) ((height - aspect) * _anchorY / 100);
        height = (int) Math.round(aspect);
      } else {
        _aspectShiftX = (int) ((width - aspect) * _anchorX / 100);
        width = (int) Math.round(aspect);
      }
      Utils.setSize(this, getNativeWidth(), getNativeHeight());
    }
  }

  private void onRemove () {
    // Listeners fire once each and are then dropped; descendants follow, and every child in the
    // accessor range must be a BaseView.
    for (RemoveViewListener listener : _onRemoveViewListeners)
      listener.onWillRemove(this);
    _onRemoveViewListeners.clear();
    for (int i = 0; i < getChildViewCount(); i++) {
      BaseView v = (BaseView) getChildViewAt(i);
      v.onRemove();
    }
  }

  void remove () {
    ViewGroup parent = (ViewGroup) getParent();
    // A detached view is left alone and no listeners run.
    if (parent != null) {
      onRemove();
      parent.removeView(this);
    }
  }

  public int getNativeWidth () {
    // E.g. width 100 with a border of 4 gives 108.
    return border == null ? width : (width + 2 * border.width);
  }

  public int getNativeHeight () {
    return border == null ? height : (height + 2 * border.width);
  }

  @Override
  public int getWidthInPx () {
    return getNativeWidth();
  }

  @Override
  public int getHeightInPx () {
    return getNativeHeight();
  }

  public float convertToPercentWidth (int sizeInPixels) {
    // Needs a BaseView parent; 50px in a parent 200 wide is 25%.
    return sizeInPixels * 100f / getParentView().width;
  }

  public float convertToPercentHeight (int sizeInPixels) {
    return sizeInPixels * 100f / getParentView().height;
  }

  public int convertToPixelWidth (float sizeInPercents) {
    return (int) (getParentView().width * sizeInPercents / 100);
  }

  public int convertToPixelHeight (float sizeInPercents) {
    return (int) (getParentView().height * sizeInPercents / 100);
  }

  @Override
  public int getRenderApiVersion() {
    return 1;
  }

}
