/*
 * Tints a target toward a fixed RGB color. start records the channels of the target's current
 * color. update interpolates each channel linearly with progress, builds an opaque color with
 * Color.rgb, then sets it and invalidates the target.
 */
package com.allatra.drawing.platformapi.action;

import android.graphics.Color;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 Tints a node to a given color in the duration.
 */
public class TintTo extends ActionInterval
{
	protected int _toR, _toG, _toB;
	protected int _fromR, _fromG, _fromB;

	protected void init(float duration, int red, int green, int blue)
	{

		super.init(duration);

		_toR = red;
		_toG = green;
		_toB = blue;
	}

	@Override
	public void start(UIEntity target)
	{
		super.start(target);

		int color = target.getColor();

		this._fromR = android.graphics.Color.red(color);
		this._fromG = android.graphics.Color.green(color);
		this._fromB = android.graphics.Color.blue(color);
	}

	@Override
	public void update(float dt)
	{
		if (_target != null)
		{
			// From a red of 200 toward 100 with dt 0.5 gives 150. The int cast truncates toward
			// zero.
			int r = (int)(_fromR + (_toR - _fromR) * dt);
			int g = (int)(_fromG + (_toG - _fromG) * dt);
			int b = (int)(_fromB + (_toB - _fromB) * dt);

			int color = Color.rgb(r, g, b);
			this._target.setColor(color);
			_target.invalidate();
		}
    }

    public static TintTo create(float duration, int red, int green, int blue)
    {
    	TintTo tintTo = new TintTo();
        tintTo.init(duration, red, green, blue);
        return tintTo;
    }

    public static TintTo deserialize(UIEntity target, JSONObject data) throws JSONException {
		float duration = (float) data.getDouble("duration");
		JSONObject JSColor = data.getJSONObject("color");
		// The destination comes from the "color" object's r, g and b fields.
		return setId(create(duration, JSColor.getInt("r"), JSColor.getInt("g"), JSColor.getInt("b")), data);
	}
}
