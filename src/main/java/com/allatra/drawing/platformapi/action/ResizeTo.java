/*
 * Animates a target's pixel size from the size it has when start is called to a fixed end size.
 * init stores the end size, and start reads the current size and computes the per-axis deltas.
 * update interpolates linearly, using dt as progress, and applies the result through setSize.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ResizeTo extends ActionInterval
{
	
	protected int _endWidth;
	protected int _endHeight;

	protected int _startWidth;
	protected int _startHeight;

	protected int _deltaWidth;
	protected int _deltaHeight;

	protected void init(float duration, int width, int height)
	{
		super.init(duration);

		_endWidth = width;
		_endHeight = height;
	}

	@Override
	public void start(UIEntity target)
	{
		super.start(target);

		_startWidth = target.getWidthInPx();
		_startHeight = target.getHeightInPx();

		_deltaWidth = _endWidth - _startWidth;
		_deltaHeight = _endHeight - _startHeight;
	}

	@Override
	public void update(float dt)
	{
		if (_target != null)
		{
			// From 100 to 200 with dt 0.25 gives 125. The int cast truncates toward zero.
			int newWidth = (int)(_startWidth + _deltaWidth * dt);
			int newHeight = (int)(_startHeight + _deltaHeight * dt);
			_target.setSize(newWidth, newHeight, true);
		}
    }
	
	public static ResizeTo create(float duration, int width, int height){
		ResizeTo resizeTo = new ResizeTo();
		resizeTo.init(duration, width, height);
		return resizeTo;
	}

	public static ResizeTo deserialize(UIEntity target, JSONObject data) throws JSONException {
		float duration = (float) data.getDouble("duration");
		int width = data.getInt("endWidth");
		int height = data.getInt("endHeight");
		// The JSON end size is converted to pixels through the target before it is stored.
		return setId(create(duration, target.convertToPixelWidth(width), target.convertToPixelHeight(height)), data);
	}
}
