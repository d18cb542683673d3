/*
 * Moves the target by a fixed pixel offset over the duration, starting from the position it has
 * when started. deserialize reads "coords" as percentages of the nearest UIEntity ancestor's pixel
 * size and converts them to pixels before creating the action. create and init take the offset
 * already in pixels.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class MoveBy extends ActionInterval {
    protected float _deltaX;
    protected float _deltaY;
    protected float _startPositionX;
    protected float _startPositionY;

    protected void init(float duration, float dx, float dy) {
        super.init(duration);
        _deltaX = dx;
        _deltaY = dy;
    }

    protected float getX() {
        return _target.getX();
    }

    protected float getY() {
        return _target.getY();
    }

    protected void setPosition(float x, float y) {
        // The int cast truncates fractions, so 12.9 becomes 12.
        _target.setPosition((int) x, (int) y);
    }

    protected static Point convertToAndroidCoords(UIEntity target, float xPerc100, float yPerc100) {
        Point newCoord = new Point(0f, 0f);

        // This walks up past parents that are not UIEntity instances to the nearest UIEntity
        // ancestor; if there is none, parent is null and reading its width throws.
        UIEntity parent = getTargetParent(target);
        float width = parent.getWidthInPx();
        float height = parent.getHeightInPx();

        newCoord.x = width / 100 * xPerc100;
        newCoord.y = height / 100 * yPerc100;
        return newCoord;
    }

    @Override
    public void start(UIEntity target) {
        super.start(target);

        if (null != _target) {
            _startPositionX = getX();
            _startPositionY = getY();
        }
    }

    @Override
    protected void update(float time) {
        if (null != _target) {
            // Example: start x 100, delta 40 and progress 0.5 give x 120.
            setPosition(_startPositionX + _deltaX * time, _startPositionY + _deltaY * time);
        }
    }

    public static MoveBy create(float duration, float xInPercentage, float yInPercentage) {
        MoveBy mb = new MoveBy();
        mb.init(duration, xInPercentage, yInPercentage);
        return mb;
    }

    public static MoveBy deserialize(UIEntity target, JSONObject jsonobject) throws JSONException {
        float duration = (float) jsonobject.getDouble("duration");
        JSONObject coords = jsonobject.getJSONObject("coords");
        Point newCoord = convertToAndroidCoords(target, (float) coords.getDouble("x"), (float) coords.getDouble("y"));

        MoveBy mb = create(duration, newCoord.x, newCoord.y);
        return Action.setId(mb, jsonobject);
    }
}
