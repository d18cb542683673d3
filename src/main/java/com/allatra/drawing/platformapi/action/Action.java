/*
 * Base type for timed UI animations: a manager calls start with a target, then calls step once per
 * frame with the seconds elapsed, checks isDone, and calls stop, which drops the target. Tag and
 * id both default to -1, and a tag of -1 equals INVALID_TAG, which ActionManager.getActionByTag
 * refuses to match. The static helpers walk up view parents, copy the JSON "id" into an action,
 * and turn 0–100 percentages of the parent's pixel size into pixel values.
 */
package com.allatra.drawing.platformapi.action;

import android.view.ViewParent;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class Action {
    public final static int INVALID_TAG = -1;

    protected UIEntity _target;
    protected boolean _isDone;
    protected int _tag;
    protected int _id;

    public Action() {
        _tag = -1;
        _id = -1;
    }

    public boolean isDone() {
        return _isDone;
    }

    public final int getTag() {
        return _tag;
    }

    public final void setTag(int tag) {
        _tag = tag;
    }

    public final int getId() {
        return _id;
    }

    public final void setId(int id) {
        _id = id;
    }

    public void stop() {
        _target = null;
    }

    public void start(UIEntity target) {
        _target = target;
    }

    /// <summary>
    /// called every frame with it's delta time. dt is in seconds
    /// </summary>
    public void step(float dt) {
    }

    /// <summary>
    /// called with the progress of the action, from 0 to 1
    /// </summary>
    protected void update(float time) {
    }

    protected static UIEntity getTargetParent(UIEntity target) {
        ViewParent p = target.getParent();

        // Skips parents that are not UIEntity instances; returns null if no ancestor is a
        // UIEntity.
        while (null != p && !(p instanceof UIEntity)) {
            p = p.getParent();
        }

        return (UIEntity) p;
    }

    protected static <T extends Action> T setId(T action, JSONObject jsonobject) throws JSONException {
        action.setId(jsonobject.getInt("id"));
        return action;
    }

    protected static Point convertToAndroidCoords(UIEntity target, float xPerc100, float yPerc100) {
        Point newCoord = new Point(0f, 0f);

        UIEntity parent = (UIEntity) target.getParent();
        float width = parent.getWidthInPx();
        float height = parent.getHeightInPx();

        // Example: a parent 400 px wide and 25 percent give 100 px.
        newCoord.x = width / 100 * xPerc100;
        newCoord.y = height / 100 * yPerc100;
        return newCoord;
    }
}
