/*
 * Steps an image container through a list of sprite frames, setting the viewport of the frame
 * chosen from the interpolated time.
 */
package com.allatra.ui.animation;

import android.view.animation.Transformation;

import com.allatra.ui.actions.pojo.Frame;
import com.allatra.ui.views.image.ImageContainerView;

import java.util.List;

public class SpriteSheetAnimation extends BaseAnimation {

    private final ImageContainerView image;
    private final List<Frame> frames;

    public SpriteSheetAnimation(ImageContainerView image, List<Frame> frames) {
        this.image = image;
        this.frames = frames;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The index is floor(t × (n − 1)): with 5 frames, t 0.6 gives 2, and only t 1.0 reaches
        // frame 4.
        int frame = (int) Math.floor(interpolatedTime * (frames.size() - 1));
        image.setViewport(frames.get(frame).getViewPort());
    }
}
