package com.allatra.ui.actions;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.animation.AnimationTarget;
import com.allatra.ui.animation.ResizeAnimation;
import com.allatra.ui.views.view.DimensionUnit;

import rx.functions.Action0;

public class ResizeTo extends BaseAction {
    @SerializedName("w")
    public DimensionUnit endWidth;
    @SerializedName("h")
    public DimensionUnit endHeight;

    @Override
    public void perform(AnimationTarget animationTarget, Action0 onPerformed) {
        ResizeAnimation.Builder builder = new ResizeAnimation.Builder(animationTarget.view())
                .toW(endWidth)
                .toH(endHeight);

        ResizeAnimation resizeAnimation = builder.build();
        resizeAnimation.setDuration(getDuration());
        resizeAnimation.setInterpolator(getInterpolator());
        resizeAnimation.setAnimationEndListener(afterAnimationFinished -> onPerformed.call());
        animationTarget.playAnimation(resizeAnimation);
    }
}
