/*
 * Rotates a target to an absolute angle by the shorter direction. start normalizes the current
 * rotation and picks the signed difference, and update adds that difference scaled by progress.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class RotateTo extends ActionInterval
{

	protected float _startAngle;
	protected float _diffAngle;
	protected float _destinationAngle;

	protected final void init(float duration, float destinationAngle)
	{
		super.init(duration);
		_destinationAngle = destinationAngle;
	}

	@Override
	public void start(UIEntity target)
	{
		super.start(target);
		_startAngle = target.getRotation();

		// Java's float remainder keeps the sign of the dividend, so the start angle ends up
		// strictly between -360 and 360.
		if (_startAngle > 0)
			_startAngle = _startAngle % 360.0f;
		else
			_startAngle = _startAngle % -360;

		// The difference is wrapped into -180 to 180. For example, a start of 350 and a
		// destination of 10 give -340, which becomes 20, so the rotation ends at 370.
		_diffAngle = _destinationAngle - _startAngle;
		if (_diffAngle > 180)
			_diffAngle -= 360;
		if (_diffAngle < -180)
			_diffAngle += 360;
		
	}

	@Override
	public void update(float dt){
		if (_target != null){
			_target.setRotation(_startAngle + _diffAngle * dt);
		}
    }

	public static RotateTo create(float duration, float destinationAngle)
	{
		RotateTo actionRotateTo = new RotateTo();
		actionRotateTo.init(duration, destinationAngle);
		return actionRotateTo;
	}

	public static RotateTo deserialize(UIEntity target, JSONObject data) throws JSONException {
		return setId(create((float) data.getDouble("duration"), (float) data.getDouble("angle")), data);
	}
}
