/*
 * Ease wrapper that stores a rate for subclasses; on its own it passes progress through unchanged.
 * Reversing inverts the rate, so 2 becomes 0.5, and wraps the reversed inner action.
 */
package com.allatra.drawing.platformapi.action;

public class EaseRateAction extends ActionEase {
    protected float _rate;

    protected final void init(ActionInterval action, float rate) {
        super.init(action);
        _rate = rate;
    }

    @Override
    public Finite reverse() {
        return EaseRateAction.create((ActionInterval) _other.reverse(), 1 / _rate);
    }

    public static EaseRateAction create(ActionInterval action, float rate) {
        EaseRateAction action2 = new EaseRateAction();
        action2.init(action, rate);
        return action2;
    }
}
