/*
 * Plays a sprite-sheet animation on an image container view: it steps through texture frames over
 * the action's duration, repeats them for the loop count, then calls the callback. When the JSON
 * lists no frames, perform first builds a horizontal strip of equal frames from frameCount, w and
 * h.
 */
package com.allatra.libui.actions;

import android.os.Handler;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.actions.pojo.Frame;
import com.allatra.libui.actions.pojo.TextureFrameData;
import com.allatra.libui.animation.AnimationTarget;
import com.allatra.libui.animation.SpriteSheetAnimation;
import com.allatra.libui.views.image.ImageContainerView;

import rx.functions.Action0;

public class SpriteSheet extends BaseAction {

    @SerializedName("textureFrameData")
    public  TextureFrameData frameData = new TextureFrameData();

    @SerializedName("frameCount")
    public  int frameCount;

    @SerializedName("h")
    public int h;

    @SerializedName("w")
    public int  w;

    @SerializedName("loops")
    public int loopsCount = 1;


    @Override
    public void perform(AnimationTarget target, Action0 callback) {
        // Not an image container: just finish once the duration has passed
        if (Assertions.assertInstanceOf(target.view(), ImageContainerView.class)) {
            // The callback still waits for the full duration, so the timing matches a real
            // playback.
            new Handler().postDelayed(() -> callback.call(), getDuration());

            return;
        }

        // The frames must be filled before the animation is built, because the animation receives
        // this list.
        normalizeFrames();
        SpriteSheetAnimation animation = new SpriteSheetAnimation((ImageContainerView) target.view(), frameData.frames, loopsCount);
        animation.setDuration(getDuration());
        animation.setInterpolator(getInterpolator());
        animation.setAnimationEndListener(animation1 -> callback.call());

        target.playAnimation(animation);
    }

    private void normalizeFrames(){
        boolean needFixFrame = frameData.frames.isEmpty();
        if(!needFixFrame) return;

        // Frames sit side by side in one row: with w=64, h=32 and frameCount=3 they start at x 0,
        // 64 and 128, all at y 0; a frameCount of 0 leaves the list empty.
        for (int i = 0; i < frameCount; i++) {

            Frame frame = new Frame(w * i, 0,  w,  h);

            frameData.frames.add(frame);
        }
    }
}
