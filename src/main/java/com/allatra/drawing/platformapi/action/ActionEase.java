/*
 * Wraps another interval action, takes its duration, and passes progress straight through to it,
 * so subclasses can reshape the progress curve. The wrapper's own elapsed time decides when both
 * are done. start hands the same target to the inner action, and stop stops the inner action
 * first.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

public class ActionEase extends ActionInterval {
    protected ActionInterval _other;

    protected final void init(ActionInterval action) {
        super.init(action.getDuration());

        _other = action;
    }

    @Override
    public void start(UIEntity target) {
        super.start(target);
        _other.start(_target);
    }

    @Override
    public void stop() {
        _other.stop();
        super.stop();
    }

    @Override
    public void update(float time) {
        _other.update(time);
    }

    @Override
    public Finite reverse() {
        return ActionEase.create((ActionInterval) _other.reverse());
    }

    public static ActionEase create(ActionInterval action) {
        ActionEase ae = new ActionEase();
        ae.init(action);
        return ae;
    }
}
