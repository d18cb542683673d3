/*
 * Animates the view's elevation from its current value to that value plus z. The starting
 * elevation is read through ViewCompat when perform starts.
 */
package com.allatra.libui.actions;

import android.support.v4.view.ViewCompat;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.animation.AnimationTarget;
import com.allatra.libui.animation.ElevateAnimation;

import rx.functions.Action0;

public class ElevateBy extends BaseAction {

    @SerializedName("z")
    public float z;

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        // Example: a current elevation of 4 and a z of 2 give a target of 6; a negative z lowers
        // the elevation.
        float newElevationZ = ViewCompat.getElevation(target.view()) + z;
        ElevateAnimation animation = new ElevateAnimation(target.view(), newElevationZ);
        animation.setDuration(getDuration());
        animation.setInterpolator(getInterpolator());
        // The end listener is the only place completion is reported.
        animation.setAnimationEndListener(animation1 -> onPerformed.call());
        target.playAnimation(animation);
    }
}
