/*
 * Fires a list of reactions against the target's view, adding a SimpleReaction built from the
 * callback string when that string is non-empty. It then completes immediately without animating,
 * whatever its duration.
 */
package com.allatra.libui.actions;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.animation.AnimationTarget;
import com.allatra.libui.commands.Reaction;
import com.allatra.libui.commands.SimpleReaction;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

public class CallFunc extends BaseAction {

    @SerializedName("callback")
    public String callback;

    @SerializedName("commands")
    public List<Reaction> reactions = new ArrayList<>();

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        // Works on a copy so the added SimpleReaction does not pile up in reactions across
        // repeated performs.
        List<Reaction> all = new ArrayList<>(reactions);
        if (!TextUtils.isEmpty(callback)) {
            all.add(new SimpleReaction(callback));
        }
        for (Reaction reaction : all) {
            // Every reaction receives the same event name, "onCallFunc", and a null argument.
            reaction.onViewEvent(target.view(), "onCallFunc", null);
        }
        // Called synchronously after all reactions have run.
        onPerformed.call();
    }
}
