/*
 * Wraps an ActionInterval and multiplies each time step passed to it by a factor. It extends
 * Action directly, and start, stop and isDone delegate to the inner action.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 Changes the speed of an action, making it take longer (speed > 1)
 or less (speed < 1) time.
 Useful to simulate 'slow motion' or 'fast forward' effect.
 */
public class Speed extends Action
{
	/**
	 * Null until init runs, so isDone, start, stop and step all need create or init first.
	 */
	protected ActionInterval _innerAction = null;
	protected float _speed;

	@Override
	public boolean isDone()
	{
		return _innerAction.isDone();
	}

	public final void setSpeed(float speed)
	{
		_speed = speed;
	}

	public final float getSpeed()
	{
		return _speed;
	}

	protected final void init(ActionInterval action, float speed)
	{
		_innerAction = action;
		_speed = speed;
	}

	@Override
	public void start(UIEntity target)
	{
		super.start(target);
		_innerAction.start(target);
	}

	@Override
	public void stop()
	{
		_innerAction.stop();
		super.stop();
	}

	@Override
	public void step(float dt)
	{
		// With speed 2, a step of 0.1 reaches the inner action as 0.2.
		_innerAction.step(dt * this._speed);
	}

	public static Speed create(ActionInterval action, float speed)
	{
		Speed result = new Speed();
		result.init(action, speed);
		return result;
	}

	public static Speed deserialize(UIEntity target, JSONObject data) throws JSONException {
		ActionInterval action = (ActionInterval) ActionFactory.create(data.getJSONObject("innerAction"), target);
		float speed = (float) data.getDouble("speed");
		// deserialize also needs an integer "tag", which is applied with setTag after setId.
		int s = data.getInt("tag");
		Speed result = setId(create(action, speed), data);
		result.setTag(s);
		return result;
	}
}
