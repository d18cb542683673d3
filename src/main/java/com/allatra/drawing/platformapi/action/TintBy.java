package com.allatra.drawing.platformapi.action;

import android.graphics.Color;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 Increments the color of a node.
 That is useful if you want to paint a node with a color include in time.
 */
public class TintBy extends ActionInterval
{
	protected int _deltaR, _deltaG, _deltaB;
	protected int _fromR, _fromG, _fromB;

	protected void init(float duration, int deltaRed, int deltaGreen, int deltaBlue)
	{
		super.init(duration);

		_deltaR = deltaRed;
		_deltaG = deltaGreen;
		_deltaB = deltaBlue;
	}

	@Override
	public void start(UIEntity target)
	{
		super.start(target);

		// The starting channels are read at start. Color.rgb always builds a fully opaque colour,
		// so alpha from this colour is not carried over.
		int color = target.getColor();

		_fromR = Color.red(color);
		_fromG = Color.green(color);
		_fromB = Color.blue(color);
	}

	@Override
	public void update(float dt)
	{
		if (_target != null)
		{
			// For example, a red of 100, a delta of 60 and dt 0.5 give 130. The cast truncates
			// toward zero, and channels are clamped to the range 0 to 255.
			int r = Math.max(0, Math.min(255, (int)(_fromR + _deltaR * dt)));
			int g = Math.max(0, Math.min(255, (int)(_fromG + _deltaG * dt)));
			int b = Math.max(0, Math.min(255, (int)(_fromB + _deltaB * dt)));
			
			int color = Color.rgb(r, g, b);
			_target.setColor(color);
			// Redraw is requested after every colour change.
			_target.invalidate();
		}
    }

    public static TintBy create(float duration, int deltaRed, int deltaGreen, int deltaBlue)
    {
        TintBy tintBy = new TintBy();
        tintBy.init(duration, deltaRed, deltaGreen, deltaBlue);
        return tintBy;
    }

	public static TintBy deserialize(UIEntity target, JSONObject data) throws JSONException {
		float duration = (float) data.getDouble("duration");
		JSONObject JSColor = data.getJSONObject("delta");
		// The deltas come from the "delta" object's r, g and b keys.
		return setId(create(duration, JSColor.getInt("r"), JSColor.getInt("g"), JSColor.getInt("b")), data);
	}
}
