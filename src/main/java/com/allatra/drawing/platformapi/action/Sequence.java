/*
 * Plays two Finite actions back to back in one interval whose duration is the sum of both. Longer
 * lists become a left-nested chain of pairs. start computes the split point. update maps the
 * overall progress into the active child's own progress, finishing and stopping the first child
 * when the boundary is crossed. _last holds which child ran on the previous update and is -1
 * before the first update.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 Runs actions sequentially, one after another.
 Use this function to create a Sequence:
    - Sequence:create:
 */
public class Sequence extends ActionInterval
{
	protected Finite[] _actions = new Finite[2];

	/**
	 * Fraction of the total duration that belongs to the first action.
	 */
	protected float _split;
	protected int _last;

	protected final void init(Finite one, Finite two)
    {
        super.init( one.getDuration() + two.getDuration() );

        _actions[0] = one;
        _actions[1] = two;
    }

    @Override
    public void start(UIEntity target)
    {
        super.start(target);

        // A zero total duration would divide by zero. With split 0, every progress value goes to
        // the second action with full progress.
        if( _duration == 0.0f )
            _split = 0.0f;
        else
            _split = _actions[0].getDuration() / _duration;

        _last = -1;
    }

    @Override
    public void stop()
    {
        _actions[0].stop();
        _actions[1].stop();
        super.stop();
    }

    @Override
    public void update(float t)
    {
        int found = 0;
        float new_t = 0.0f;

        // With durations 1 and 3, split is 0.25. A t of 0.625 selects the second action with
        // (0.625 - 0.25) / 0.75 = 0.5.
        if( t >= _split )
        {
            found = 1;
            if ( _split == 1)
                new_t = 1;
            else
                new_t = (t-_split) / (1 - _split );
        } else {
            found = 0;
            if ( _split != 0)
                new_t = t / _split;
            else
                new_t = 1;
        }

        // If the very first update already lands past the split, the first action is run to its
        // end at once so its effect is still applied.
        if (_last == -1 && found==1)
        {
            _actions[0].start(_target);
            _actions[0].update(1.0f);
            _actions[0].stop();
        }

        // Switching to another action: finish the previous one first
        if( _last != found ) {
            if( _last != -1 ) {
                _actions[_last].update(1.0f);
                _actions[_last].stop();
            }

            _actions[found].start(_target);
        }

        _actions[found].update(new_t);
        _last = found;
    }

    @Override
    public Finite reverse()
    {
        // Reversing swaps the order and reverses each child.
        return create(_actions[1].reverse(), _actions[0].reverse());
    }

    public static Sequence create(Finite actionOne, Finite actionTwo)
    {
        Sequence seq = new Sequence();
        seq.init(actionOne, actionTwo);
        return seq;
    }

	/**
	 * Folds [a, b, c] into Sequence(Sequence(a, b), c). A single element is returned as is, and an
	 * empty array throws ArrayIndexOutOfBoundsException.
	 */
	public static Finite create(Finite[] actions)
	{
		Finite prev = actions[0];
		for (int i = 1; i < actions.length; i++)
		{
			prev = Sequence.create(prev, actions[i]);
		}
		return prev;
	}

	public static Finite deserialize(UIEntity target, JSONObject data) throws JSONException {
		JSONArray JSAction = data.getJSONArray("innerActions");
		Finite[] actions = new Finite[JSAction.length()];

		for (int i = 0; i < JSAction.length(); i++) {
			actions[i] = (Finite) ActionFactory.create(JSAction.getJSONObject(i), target);
		}
		return setId(create(actions), data);
	}
}
