package com.allatra.platformapi.action;

import com.allatra.platformapi.uiinterfaces.UIEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Executes two entity actions one after the other. */
public class Sequence extends ActionInterval {
    /** Vector containing the ActionFinite pair to be executed sequentially one after the other. */
    protected Finite[] _actions = new Finite[2];
    /** Will be used to identify which ActionFinite is being executed but mainly, it is used to identify if init() method has been called already. */
    protected int _last;
    /** Used to determine in which moment the first ActionFinite ends and the second one begins. */
    protected float _split;

    /** Initializes the ActionInterval object from default Action's parameters plus the ones specific to Sequence. */
    protected final void init(Finite one, Finite two) {
        // The total duration is the sum of both children's durations.
        super.init(one.getDuration() + two.getDuration());
        _actions[0] = one;
        _actions[1] = two;
    }

    @Override
    public void start(UIEntity target) {
        super.start(target);
        // A zero total would divide by zero. A split of 0 sends every update to the second action.
        if (_duration == 0) {
            _split = 0;
        } else {
            // For example, durations 1 and 3 give a split of 0.25.
            _split = _actions[0].getDuration() / _duration;
        }
        // -1 means no child has started yet in this run.
        _last = -1;
    }

    @Override
    public void stop() {
        _actions[0].stop();
        _actions[1].stop();
        super.stop();
    }

    @Override
    public void update(float time) {
        int found = 0;
        float newTime;
        if (time >= _split) {
            if (_split != 1) {
                // Remaps the time into the second child's own range. Time 0.625 with split 0.25
                // gives 0.375 / 0.75 = 0.5.
                newTime = (time - _split) / (1 - _split);
                found = 1;
            } else {
                // A split of 1 means the second child has no duration, so it jumps straight to its
                // end.
                newTime = 1;
                found = 1;
            }
        } else {
            if (_split != 0) {
                newTime = time / _split;
                found = 0;
            } else {
                newTime = 1;
                found = 0;
            }
        }
        // If the first update already falls in the second part, the first child is run to its end
        // so its final state is applied before the second starts.
        if (_last == -1 && found == 1) //init if needed
        {
            _actions[0].start(_target);
            _actions[0].update(1f);
            _actions[0].stop();
        }
        // On switching child, the previous one is finished at time 1 before the next starts, so
        // its end state is never skipped.
        if (_last != found) {
            if (_last != -1) {
                _actions[_last].update(1f);
                _actions[_last].stop();
            }
            _actions[found].start(_target);
        }
        _actions[found].update(newTime);
        _last = found;
    }

    // BEGIN: Methods that override superclass one

    @Override
    public Finite reverse() {
        // Reversing swaps the order and reverses each child.
        return create(_actions[1].reverse(), _actions[0].reverse());
    }

    // END: Methods that override superclass one

    /**
     * Static constructor method, creates an returns an ActionSequence object where the actions to be executed will be the ones referenced by actionOne and actionTwo parameters,
     * and will be starting execution with actionOne.
     */
    public static Sequence create(Finite one, Finite two) {
        Sequence sequence = new Sequence();
        sequence.init(one, two);
        return sequence;
    }

    /**
     * Static constructor method, creates the Sequence of Finite Actions from the specified parameter, and this Sequence of actions are going to be executed sequentially in the specified order.
     */
    public static Finite create(Finite[] actions) {
        // Nests left to right: [a, b, c] becomes Sequence(Sequence(a, b), c). One element returns
        // itself; an empty array throws an out-of-bounds exception.
        Finite prev = actions[0];
        for (int i = 1; i < actions.length; i++) {
            prev = create(prev, actions[i]);
        }
        return prev;
    }

    /** Static Constructed method, parses a JSONObject and returns a Sequence Finite object from it. */
    public static Finite deserialize(UIEntity target, JSONObject actionJSONObject) throws JSONException {
        JSONArray innerActions = actionJSONObject.getJSONArray("innerActions");
        Finite[] actions = new Finite[innerActions.length()];
        for (int i = 0; i < innerActions.length(); i++) {
            // Every inner entry must produce a Finite, or the cast throws.
            actions[i] = (Finite) ActionFactory.create(innerActions.getJSONObject(i), target);
        }
        return Action.setId(create(actions), actionJSONObject);
    }
}
