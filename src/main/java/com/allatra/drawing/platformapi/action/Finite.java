/*
 * Adds a duration, default 0, and a reverse that returns null unless a subclass overrides it.
 */
package com.allatra.drawing.platformapi.action;

public class Finite extends com.allatra.drawing.platformapi.action.Action {
    protected float _duration = 0f;

    public final float getDuration() {
        return _duration;
    }

    public Finite reverse() {
        return null;
    }
}
