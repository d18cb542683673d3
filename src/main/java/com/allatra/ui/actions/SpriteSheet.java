/*
 * Plays a frame-by-frame sprite sheet animation on an ImageContainerView. Frames come from the
 * deserialized list, or, when that list is empty, from a generated single row of frameCount cells
 * of w by h. The animation repeats according to loops, and the callback runs from its end
 * listener.
 */
package com.allatra.ui.actions;

import android.os.Handler;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.actions.pojo.Frame;
import com.allatra.ui.actions.pojo.TextureFrameData;
import com.allatra.ui.animation.AnimationTarget;
import com.allatra.ui.animation.SpriteSheetAnimation;
import com.allatra.ui.views.image.ImageContainerView;

import rx.functions.Action0;

public class SpriteSheet extends BaseAction {
    @SerializedName("textureFrameData")
    public TextureFrameData frameData = new TextureFrameData();
    /**
     * Total number of passes; the default 1 means one pass.
     */
    @SerializedName("loops")
    public int loopsCount = 1;
    @SerializedName("w")
    public int w;
    @SerializedName("h")
    public int h;
    @SerializedName("frameCount")
    public int frameCount;


    @Override
    public void perform(final AnimationTarget target, final Action0 callback) {
        // the assertion reports true when it fails
        if (Assertions.assertInstanceOf(target.view(), ImageContainerView.class)) {
            // With a view of the wrong type nothing plays, but the callback is still posted after
            // the duration so following actions continue.
            new Handler().postDelayed(callback::call, getDuration());
            return;
        }

        normalizeFrames();
        SpriteSheetAnimation animation = new SpriteSheetAnimation((ImageContainerView) target.view(), frameData.frames);
        // The repeat count is loops minus one, so loops 3 gives 2 and the default 1 gives 0.
        animation.setRepeatCount(loopsCount - 1);
        animation.setDuration(getDuration());
        animation.setInterpolator(getInterpolator());
        animation.setAnimationEndListener(animation1 -> callback.call());
        target.playAnimation(animation);
    }

    /**
     * Generates frames only when none were deserialized, so explicit frames win. Generated frames
     * are added to frameData.frames in place, so later performs reuse them.
     */
    private void normalizeFrames() {
        if (!frameData.frames.isEmpty()) {
            return;
        }
        for (int i = 0; i < frameCount; i++) {
            // Cells sit side by side on the top row: with w 64, frame 2 starts at x 128, y 0.
            Frame frame = new Frame(w * i, 0, w, h);
            frameData.frames.add(frame);
        }
    }
}
