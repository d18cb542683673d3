/*
 * Resizes a target by a relative amount using ResizeTo's interpolation. deserialize reads
 * deltaWidth and deltaHeight and converts them to pixels through the target.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ResizeBy extends ResizeTo
{
	@Override
    public void start(UIEntity target) {
    	super.start(target);
    	// This must run after super.start, which sets the delta to end minus start. Overwriting it
    	// makes the stored width and height act as the change itself.
    	_deltaWidth = _endWidth;
    	_deltaHeight = _endHeight;
    }

    public static ResizeBy create(float duration, int width, int height)
    {
    	ResizeBy resizeBy = new ResizeBy();
    	resizeBy.init(duration, width, height);
        return resizeBy;
    }

    public static ResizeBy deserialize(UIEntity target, JSONObject data) throws JSONException {
		float duration = (float) data.getDouble("duration");
		int width = data.getInt("deltaWidth");
		int height = data.getInt("deltaHeight");
		return setId(create(duration, target.convertToPixelWidth(width), target.convertToPixelHeight(height)), data);
	}
}
