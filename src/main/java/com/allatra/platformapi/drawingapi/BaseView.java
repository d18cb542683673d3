/*
 * Serves as the base for drawn UI elements, built on a FrameLayout. modify applies a JSON map of
 * id, size, colour, visibility, aspect ratio and border. dispatchDraw paints the background fill,
 * then the children clipped to the border's inner shape, then the border stroke. Sizes are kept as
 * content width and height, and the native size used for layout adds the border on both sides.
 * Children are placed with left/top margins offset by the border width, and removal notifies
 * listeners depth-first before the view leaves its parent.
 */
package com.allatra.platformapi.drawingapi;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.allatra.platformapi.uiinterfaces.UIEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseView extends FrameLayout implements UIEntity
{
	protected BaseView(DrawingAPI api, ViewGroup parent, JSONObject coords, boolean pureVirtual) throws JSONException
	{
		super(api.parentViewGroup.getContext());

		// The view joins its parent before modify runs; a pure-virtual construction skips modify
		// and leaves every property at its field default.
		this.mAPI = api;

		if (parent != null)
			parent.addView(this);

		if (!pureVirtual)
			modify(coords);
	}
	
	@Override
	public void setColor(int argb)
	{
		// The native background is made transparent and the fill is drawn in dispatchDraw, so it
		// is clipped to the border's rounded inner shape.
		bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(argb);
    	setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	public int getColor()
	{
		if (bgPaint != null)
			return bgPaint.getColor();
		// White is reported when no background colour has been set.
		return Color.WHITE;
	}

	public void setVisibility(boolean value)
	{
		// Opacity is applied as alpha on every call; INVISIBLE keeps the view's layout space.
		setAlpha(this.opacity);

		if (value)
			setVisibility(VISIBLE);
		else
			setVisibility(INVISIBLE);

	}

	public boolean isVisible()
	{
		return this.visibility;
	}
	
	@Override
	public WebView getWebView()
	{
		return mAPI.getWebView();
	}

	@SuppressLint("NewApi")
    void modify(JSONObject args) throws JSONException
	{
		// _coords ends true only when this call carries an aspectRatio.
		_coords = false;
		
		if (args.has("id"))
			setId(args.getInt("id"));
		if (args.has("elementId"))
		{
			_elementId = args.getString("elementId");
			setContentDescription(_elementId);
		}
		if (args.has("tag"))
			setTag(args.get("tag"));

		boolean reposition = false;		
		
		if (args.has("width"))
		{
			width = args.getInt("width");
			reposition = true;
		}
		if (args.has("height"))
		{
	    	height = args.getInt("height");
	    	reposition = true;
		}

		if (args.has("backgroundColor"))
			setColor(args.getInt("backgroundColor"));		

		boolean setVisibility = false;

		if (args.has("visibility"))
		{
 			visibility = args.getBoolean("visibility");
			setVisibility = true;
		}

		if (args.has("opacity"))
		{
			opacity = (float)args.getDouble("opacity");
			setVisibility = true;
		}

		if (setVisibility)
		{
			// Before API 11 opacity works as a threshold: a visible view with opacity 0.4 is
			// hidden, while one with 0.6 is shown.
			if(Build.VERSION.SDK_INT >= 11)
				setVisibility(this.visibility);
			else
			{
				if (this.visibility && this.opacity > 0.5)
					setVisibility(VISIBLE);
				else
					setVisibility(INVISIBLE);
			}
		}
		
		// Applied after any width and height in the same call, so the ratio corrects the new size.
		if (args.has("aspectRatio"))
		{
			_aspectRatio = args.getDouble("aspectRatio");
			correctTransformAccordingToRatio(_aspectRatio);
			_coords = true;
		}

		// border
		if (args.has("border"))
		{
			JSONObject briefBorder = args.getJSONObject("border");
			
			// An empty border object removes the border; otherwise the shape is fixed to the width
			// and height at this moment.
			if (briefBorder.length() > 0)
			{
				// Path.addRoundRect reads eight radius values, an x/y pair per corner.
				JSONArray jradii = briefBorder.getJSONArray("radius");				
				float[] radii = new float[jradii.length()];
				for (int i = 0; i < radii.length; ++i)
					radii[i] = jradii.getInt(i);

				border = new Border(briefBorder.getInt("width"), briefBorder.getInt("color"),
						radii, width, height, briefBorder.optBoolean("shouldClip", true));
			}
			else
				border = null;
			
			// Children are placed again because their margins include the border width.
			for (int i = 0, childCount = getChildViewCount(); i < childCount; ++i)
			{
				View child = getChildViewAt(i);
				if (child != null)
					repositionChild(child, child.x, child.y);
			}
			reposition = true;
		}

		if (reposition)
			Utils.setSize(this, getNativeWidth(), getNativeHeight());

		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
    {
		getNativeWidth();
		getNativeHeight();

        super.onDraw(canvas);
    }

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// The clip lasts until restore, so the fill and children are clipped but the border stroke
		// drawn afterwards is not.
		canvas.save();
		
		if (border != null)
			if (border.clipPath != null) canvas.clipPath(border.clipPath);

		int w = getNativeWidth();
        int h = getNativeHeight();		
        if (bgPaint != null)
        	canvas.drawRect(0, 0, w, h, bgPaint);

		super.dispatchDraw(canvas);
		canvas.restore();

        if (border != null)
        {
        	if (border.width > 0)
            	canvas.drawPath(border.path, border.paint);
        	else if (bgPaint != null)
        	{
        		border.paint.setColor(bgPaint.getColor());
        		canvas.drawPath(border.path, border.paint);
        	}
        }
    }

	protected final void repositionChild(android.view.View child, int x, int y)
	{
        // Coordinates are relative to the area inside the border: x 10 with a 2px border gives
        // leftMargin 12. The child's layout params must already be FrameLayout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
        int borderWidth = border == null ? 0 : border.width;
        params.leftMargin = x + borderWidth;
        params.topMargin = y + borderWidth;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        child.setLayoutParams(params);
	}
	
	@Override
	public float getX()
	{
		// Returns the logical position passed to setPosition, without the aspect-ratio shift.
		return _x;
	}

	@Override
	public float getY()
	{
		return _y;
	}
	
	@Override
	public void setPosition(int x, int y)
	{
		_x = x;
		_y = y;
		// Example: with _aspectShiftX 50, setPosition(10, 0) places the view at 60 while getX()
		// still returns 10.
		_setPosition(x + _aspectShiftX, y + _aspectShiftY);
	}
	
	protected void _setPosition(int posX, int posY)
	{
		if (getParentView() != null)
			getParentView().repositionChild(this, posX, posY);
	}

	@Override
	public int getAspectRatioShiftX()
	{
		return _aspectShiftX;
	}

	@Override
	public int getAspectRatioShiftY()
	{
		return _aspectShiftY;
	}

	/* Child access goes through these methods so that subclasses holding
	 * internal views (e.g. BaseText) can hide them from the index range.
	 */
	protected View getChildViewAt(int index)
	{
        return (View) getChildAt(index);
    }

	protected int getChildViewCount()
	{
		return getChildCount();
	}

	protected void addChildView(View child, int index)
	{
		super.addView(child, index);	
	}

	@Override
	public void addOnWillRemoveListener(UIEntity.RemoveViewListener listener)
	{
		_onRemoveViewListeners.add(listener);
	}

	protected BaseView getParentView()
    {
        ViewParent parent = getParent();
        // Ancestors that are not BaseView are skipped; the result is null when no BaseView is
        // above this view.
        while (parent != null && !(parent instanceof BaseView))
        {
            parent = parent.getParent();
        }
        return (BaseView) parent;
    }

	private void correctTransformAccordingToRatio(double aspectRatio)
	{
		int height = this.height;
		int width = this.width;
		if (height == 0 || width == 0)
			return;
		// Example with anchor 50: width 200, height 100 and ratio 1.0 give 2 > 1, so width becomes
		// 100 and _aspectShiftX is (200 - 100) * 50 / 100 = 50. Width 100 with height 200 takes
		// this branch instead, giving height 100 and _aspectShiftY 50.
		if ((float) width / height < aspectRatio) // stick by width
		{
			double stickedHeight = width / aspectRatio ;
			_aspectShiftY = (int)((height - stickedHeight) * _anchorY / 100.0);
			this.height = (int) Math.round(stickedHeight);
		}
		else // stick by height
		{
			double stickedWidth = height * aspectRatio ;
			_aspectShiftX = (int)((width - stickedWidth) * _anchorX / 100.0);
			this.width = (int) Math.round(stickedWidth);
		}
		Utils.setSize(this, getNativeWidth(), getNativeHeight());
	}

	private void onRemove()
	{
		// Listeners are cleared after firing, so each runs once. Children are reached through
		// getChildViewAt, which skips a subclass's hidden inner view, and every remaining child
		// must be a BaseView.
		for (UIEntity.RemoveViewListener listener : _onRemoveViewListeners)
		{
			listener.onWillRemove(this);
		}
		_onRemoveViewListeners.clear();
		for (int i = 0; i < getChildViewCount(); i++)
		{
			BaseView child = (BaseView) getChildViewAt(i);
			child.onRemove();
		}
	}

	void remove()
	{
		ViewGroup parent = (ViewGroup) getParent();
		// A detached view is left as is and no listeners fire.
		if (parent != null)
		{
			onRemove();

			parent.removeView(this);
		}
	}

	public int getNativeWidth()
	{
		// Example: width 100 with a 3px border gives 106.
		return border == null ? width : width + border.width * 2;
	}

	public int getNativeHeight()
	{
		return border == null ? height : height + border.width * 2;
	}

    @Override
	public int getWidthInPx() {
		return getNativeWidth();
	}

	@Override
	public int getHeightInPx() {
		return getNativeHeight();
	}

	public float convertToPercentWidth(int px)
	{
		// Requires a BaseView ancestor; 100px in a parent 400 wide gives 25 percent.
		return 100f * px / getParentView().width;
	}

	public float convertToPercentHeight(int px)
	{
		return 100f * px / getParentView().height;
	}

	@Override
	public int convertToPixelWidth(float wPercent)
	{
		// Truncates toward zero: 33.3 percent of 400 gives 133.
		return (int) (getParentView().width * wPercent / 100f);
	}

	@Override
	public int convertToPixelHeight(float hPercent)
	{
		return (int) (getParentView().height * hPercent / 100f);
	}

	@Override
	public int getRenderApiVersion()
	{
		return 1;
	}

	protected class Border
	{
		Border(int width, int color, float[] radii, int w, int h, boolean shouldClip)
		{
			this.width = width;

			// A zero-width border is inset by one pixel and stroked with a 1px line
			boolean noWidth = this.width == 0;
			float bias = noWidth ? 1f : 0f;

			this.path = new Path();
			// Example: border 4 and w 100 put the stroke path at 2..106, so the 4px stroke covers
			// 0..108, the whole native width. The clip rectangle 4..104 is the content area, with
			// corner radii reduced by the border width but not below 0.
			this.path.addRoundRect(new RectF(width / 2.0f + bias, width / 2.0f + bias, width + w + width / 2.0f - bias, width + h + width / 2.0f - bias),
					radii, Path.Direction.CW);

			float[] corners = new float[radii.length];
			for (int i = 0; i < corners.length; ++i)
				corners[i] = Math.max(radii[i] - width, 0);

			this.clipPath = shouldClip ? new Path() : null;
			if (shouldClip)
				this.clipPath.addRoundRect(new RectF(bias + width, bias + width, width + w - bias, width + h - bias), corners, Path.Direction.CW);

			this.paint = new Paint();
			this.paint.setColor(color);
			// a zero-width border is still stroked with 1 pixel
			this.paint.setStrokeWidth(noWidth ? 1 : width);
			this.paint.setAntiAlias(true);
			this.paint.setStyle(Paint.Style.STROKE);
		}

		public final int   width;
		public final Path  path;
		public final Path  clipPath;
		public       Paint paint;
	}

	protected final DrawingAPI mAPI;

	protected Paint bgPaint;

	protected float opacity;
	protected boolean visibility;

	protected Border border;

	protected float pivotXPercent;
	protected float pivotYPercent;

	protected int width;
	protected int height;

	protected int _aspectShiftX = 0;
	protected int _aspectShiftY = 0;

	private ArrayList<RemoveViewListener> _onRemoveViewListeners = new ArrayList<>();

	protected float _x = 0;
	protected float _y = 0;
	protected boolean _coords = false;

	protected double _aspectRatio = 0;
	/**
	 * Anchors are percentages of the space freed by an aspect-ratio correction; 50 centres the
	 * content.
	 */
	protected int _anchorX = 50;
	protected int _anchorY = 50;
	protected String _elementId = "";
}
