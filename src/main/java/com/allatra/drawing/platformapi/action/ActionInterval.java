/*
 * Tracks time for actions that have a duration and feeds subclasses progress from 0 to 1 through
 * update. The first step after start or init reports progress 0 without adding dt; later steps add
 * dt to the elapsed time.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

public class ActionInterval extends Finite {
    private float _elapsed;
    private boolean _isFirstTick = true;

    protected final void init(float duration) {
        _duration = duration;

        // prevent division by 0
        if (_duration == 0) {
            // Example: at 0.033 s per tick, the elapsed time goes 0, 0.033, 0.066, so the action
            // is done after the third step.
            _duration = 0.05f;
        }

        _elapsed = 0;
        _isFirstTick = true;
    }

    public float getElapsed() {
        return _elapsed;
    }

    @Override
    public boolean isDone() {
        return _elapsed > _duration;
    }

    @Override
    public void start(UIEntity target) {
        super.start(target);

        _elapsed = 0;
        _isFirstTick = true;
    }

    @Override
    public void step(float dt) {
        if (_isFirstTick) {
            _isFirstTick = false;
            _elapsed = 0;
        } else {
            _elapsed += dt;
        }

        // progress is capped at 1
        float updateDt = 1 > _elapsed / _duration ? _elapsed / _duration : 1;
        update(updateDt);
    }
}
