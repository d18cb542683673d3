/*
 * Instant action that moves its target to a fixed position when started. deserialize passes the
 * JSON x and y through convertToAndroidCoords and truncates the result to ints.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * Set the object position instantly.
 */
public class SetPosition extends ActionInstant
{
	private int _x;
	private int _y;

	protected final void init(int x, int y)
	{
		this._x = x;
		this._y = y;
	}

	@Override
	public void start(UIEntity target)
	{
		super.start(target);
		// The move happens in start, with the coordinates fixed at creation.
		target.setPosition(_x, _y);
	}

	public static SetPosition create(int x, int y)
	{
		SetPosition action = new SetPosition();
		action.init(x, y);
		return action;
	}

	public static SetPosition deserialize(UIEntity target, JSONObject data) throws JSONException {
		Point point = convertToAndroidCoords(target, data.getInt("x"), data.getInt("y"));
		return setId(create((int) point.x, (int) point.y), data);
	}
}
