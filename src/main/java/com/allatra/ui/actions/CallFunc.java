/*
 * Fires reactions on the target's view instead of animating. Each reaction in commands gets an
 * onCallFunc event with null data, and completion is then signalled straight away.
 */
package com.allatra.ui.actions;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.animation.AnimationTarget;
import com.allatra.ui.commands.Reaction;
import com.allatra.ui.commands.SimpleReaction;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

public class CallFunc extends BaseAction {
    @SerializedName("commands")
    public List<Reaction> reactions = new ArrayList<>();

    @SerializedName("callback")
    public String callback;

    @Override
    public void perform(AnimationTarget animationTarget, Action0 onPerformed) {
        // A lone callback name becomes a SimpleReaction only when no commands were given. Because
        // it is added to the list, later runs reuse it instead of adding it again.
        if (!TextUtils.isEmpty(callback) && reactions.isEmpty()) {
            reactions.add(new SimpleReaction(callback));
        }

        for (Reaction reaction : reactions) {
            reaction.onViewEvent(animationTarget.view(), "onCallFunc", null);
        }

        onPerformed.call();
    }
}
