package com.allatra.ui.actions;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.animation.AnimationTarget;
import com.allatra.ui.animation.ResizeAnimation;
import com.allatra.ui.views.view.DimensionUnit;

import rx.functions.Action0;

public class ResizeBy extends BaseAction {
    @SerializedName("dw")
    public DimensionUnit deltaWidth;
    @SerializedName("dh")
    public DimensionUnit deltaHeight;

    @Override
    public void perform(AnimationTarget animationTarget, Action0 onPerformed) {
        ResizeAnimation.Builder builder = new ResizeAnimation.Builder(animationTarget.view())
                .byW(deltaWidth)
                .byH(deltaHeight);

        ResizeAnimation resizeAnimation = builder.build();
        resizeAnimation.setDuration(getDuration());
        resizeAnimation.setInterpolator(getInterpolator());
        resizeAnimation.setAnimationEndListener(afterAnimationFinished -> onPerformed.call());
        animationTarget.playAnimation(resizeAnimation);
    }
}
