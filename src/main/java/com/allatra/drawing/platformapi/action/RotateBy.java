/*
 * Rotates a target by an angle relative to its rotation at start. start records getRotation, and
 * update sets that start plus the angle scaled by progress.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 Rotates a UIEntity node by certain degrees clockwise.
 */
public class RotateBy extends ActionInterval
{
    protected float _startAngle;
    protected float _angle;

    protected void init(float duration, float angle)
    {
        super.init(duration);

        _angle = angle;
    }

    @Override
    public void start(UIEntity target)
    {
        super.start(target);
        _startAngle = target.getRotation();
    }

    @Override
    public void update(float dt)
    {
    	if (_target != null) {
            // With a start of 30, an angle of 90 and dt 0.5, the rotation becomes 75.
            _target.setRotation(_startAngle + _angle * dt);
        }   }

	public static RotateBy create(float duration, float angle)
	{
		RotateBy rotBy = new RotateBy();
		rotBy.init(duration, angle);
		return rotBy;
	}

	public static RotateBy deserialize(UIEntity target, JSONObject data) throws JSONException {
		// The JSON "angle" is the relative amount to add, not a destination.
		return setId(create((float) data.getDouble("duration"), (float) data.getDouble("angle")), data);
	}
}
