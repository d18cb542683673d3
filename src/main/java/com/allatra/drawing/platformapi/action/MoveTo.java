/*
 * Moves the target to a fixed pixel position by reusing MoveBy. init stores the end position, and
 * start, once MoveBy has recorded the start position, turns it into the delta that MoveBy's update
 * applies.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class MoveTo extends MoveBy {
    protected float _endPositionX;
    protected float _endPositionY;

    @Override
    protected final void init(float duration, float xInPercentage, float yInPercentage) {
        // This resolves to ActionInterval.init, so MoveBy's delta stays 0 until start sets it.
        super.init(duration);
        _endPositionX = xInPercentage;
        _endPositionY = yInPercentage;
    }

    @Override
    public void start(UIEntity target) {
        super.start(target);

        // By overriding this method. We just need to modify _deltaX and _deltaY immediately
        // when start is called. However, we can't do that if we use init() function.
        _deltaX = _endPositionX - _startPositionX;
        // Example: start x 100 and end x 300 give a delta of 200.
        _deltaY = _endPositionY - _startPositionY;
    }

    public static MoveTo create(float duration, float xInPercentage, float yInPercentage) {
        MoveTo mt = new MoveTo();
        mt.init(duration, xInPercentage, yInPercentage);
        return mt;
    }

    public static MoveTo deserialize(UIEntity target, JSONObject jsonobject) throws JSONException {
        float duration = (float) jsonobject.getDouble("duration");
        JSONObject coords = jsonobject.getJSONObject("coords");
        Point newCoord = convertToAndroidCoords(target, (float) coords.getDouble("x"), (float) coords.getDouble("y"));

        MoveTo mt = create(duration, newCoord.x, newCoord.y);
        return Action.setId(mt, jsonobject);
    }
}
