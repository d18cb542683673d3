/*
 * Holds the running actions of one manager id and advances them each frame. runAction either
 * builds an action from JSON through ActionFactory or takes a ready one, then appends it and
 * starts it on the target. update steps the actions in insertion order, then stops and removes
 * those that report done. associateWithTarget ties the manager's lifetime to a UIEntity: before
 * that entity is removed, all actions are stopped and the manager is unregistered from the
 * activity's Director.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.activityhelper.DrawingActivity;
import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionManager {
    private List<Action> _actions;
    private int _id;

    public ActionManager(int id) {
        _actions = new ArrayList<>();
        _id = id;
    }

    public final int getId() {
        return _id;
    }

    public final Action getActionByTag(int tag) {
        // Tag -1 is the default for untagged actions, so matching it would return the first
        // untagged action.
        if (tag == Action.INVALID_TAG) {
            return null;
        }

        Action a;
        for (int i = 0; i < _actions.size(); i++) {
            a = _actions.get(i);
            if (a.getTag() == tag) {
                return a;
            }
        }
        return null;
    }

    public final Action getActionById(int id) {
        for (Action a : _actions) {
            if (a.getId() == id) {
                return a;
            }
        }
        return null;
    }

    public final void runAction(JSONObject jsonobject, UIEntity target) {
        try {
            Action a = ActionFactory.create(jsonobject, target);
            if (a != null) {
                runAction(a, target);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void runAction(Action action, UIEntity target) {
        _actions.add(action);
        action.start(target);
    }

    public final void removeAllActions() {
        for (int i = 0; i < _actions.size(); i++) {
            _actions.get(i).stop();
        }
        _actions.clear();
    }

    public final void removeAction(int id) {
        for (int i = 0; i < _actions.size(); i++) {
            if (_actions.get(i).getId() == id) {
                _actions.get(i).stop();
                _actions.remove(i);
                // Only the first action with that id is stopped and removed.
                break;
            }
        }
    }

    public final void associateWithTarget(UIEntity target) {
        final ActionManager self = this;
        target.addOnWillRemoveListener(new UIEntity.RemoveViewListener() {
            @Override
            public void onWillRemove(UIEntity child) {
                removeAllActions();
                ((DrawingActivity)child.getWebView().getContext()).getDrawingActivityHelper().getDirector().unregisterActionManager(self);
            }
        });
    }

    public final void update(float dt) {
        // Done actions are collected and removed after the loop, because removing them during a
        // for-each over the ArrayList would throw ConcurrentModificationException.
        List<Action> actionsToRemove = new ArrayList<>();
        for (Action a : _actions) {
            a.step(dt);
            if (a.isDone()) {
                a.stop();
                actionsToRemove.add(a);
            }
        }
        _actions.removeAll(actionsToRemove);
    }
}
