/*
 * Completes on its first step: step applies progress 1, and isDone always reports true.
 */
package com.allatra.drawing.platformapi.action;

public class ActionInstant extends com.allatra.drawing.platformapi.action.Finite {
    @Override
    public void step(float dt) {
        update(1);
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public void update(float time) {
    }
}
