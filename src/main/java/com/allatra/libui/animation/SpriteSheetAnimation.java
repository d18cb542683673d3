/*
 * Steps an image container through a list of frame viewports, repeating the whole list loopsCount
 * times within one animation. setDuration multiplies the duration by the loop count and
 * precomputes the start time of each frame, so it must run before the animation plays, since
 * splitTimes only exists after it. On each tick applyTransformation maps the overall time to a
 * fraction within the current loop and rewinds to frame 0 when a new loop begins. It shows at most
 * one new frame per call.
 */
package com.allatra.libui.animation;

import android.view.animation.Transformation;

import com.allatra.libui.actions.pojo.Frame;
import com.allatra.libui.views.image.ImageContainerView;

import java.util.List;

public class SpriteSheetAnimation extends BaseAnimation {
    private final ImageContainerView image;
    private final List<Frame> frames;
    private final int loopsCount;

    private Float[] splitTimes;
    private int executedLoops = 0;
    private int nextFrame = 0;

    public SpriteSheetAnimation(ImageContainerView image, List<Frame> frames, int loopsCount) {
        this.image = image;
        this.frames = frames;
        this.loopsCount = loopsCount;
    }

    @Override
    public void setDuration(long durationMillis) {
        // The given value is per loop: 500 ms with 3 loops gives a total of 1500 ms.
        super.setDuration(durationMillis * loopsCount);
        prepare();
    }

    @Override
    public void reset() {
        super.reset();
        // A replay starts again from the first frame of the first loop.
        nextFrame = 0;
        executedLoops = 0;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime < 1f) {
            // With 3 loops, time 0.5 becomes 1.5. Loop index 1 is greater than executedLoops 0, so
            // the frames restart and the in-loop fraction is 0.5.
            interpolatedTime = interpolatedTime * loopsCount;
            float offset = interpolatedTime;
            if ((int) offset > executedLoops) {
                nextFrame = 0;
                executedLoops++;
            }
            interpolatedTime = offset % 1.0f;
        }

        // Only one frame advances per call, so when one tick passes several split times the frames
        // catch up over the following ticks.
        if (nextFrame < frames.size() && interpolatedTime >= splitTimes[nextFrame]) {
            image.setViewport(frames.get(nextFrame).getViewPort());
            nextFrame++;
        }
    }

    private void prepare() {
        // Integer division: 500 ms and 4 frames give a step of 125 and split times of 0, 0.25, 0.5
        // and 0.75. An empty frame list or a loopsCount of 0 makes this division throw.
        long loopDuration = getDuration() / loopsCount;
        int framesCount = frames.size();

        splitTimes = new Float[framesCount];
        long step = loopDuration / framesCount;
        float ratio = 1f / loopDuration;

        for (int i = 0; i < framesCount; i++) {
            splitTimes[i] = ratio * (step * i);
        }

        nextFrame = 0;
        executedLoops = 0;
    }
}
