/*
 * Plays a sprite-sheet animation on an image target by moving the image's viewport to successive
 * frame rectangles, optionally resizing and moving the image for each frame. Animation holds the
 * frames, the length of one loop and the loop count, all parsed from JSON. init turns the frames
 * into start times measured as fractions of one loop. update takes overall progress, splits it
 * into a loop index and a position inside the loop, and shows each frame once its start time is
 * reached. _nextFrame and _executedLoops carry that position between updates and are reset in
 * start.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.drawingapi.Image;
import com.allatra.drawing.platformapi.uiinterfaces.IImage;
import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * SpriteSheetAnimation run and execute a sprite sheet animation:
 *  Animation created in the sprite sheet using special software like stick node is multi frame, located in a sprite sheet
 *  The difference is that a normal animation will move the frames from the upper left corner to the lowest right corner, mostly in the top row, then continue to the second row
 *  While SpriteSheetAnimation will move each frame like a normal normal static image
 */
public class SpriteSheetAnimation extends ActionInterval {

    /**
     * One loop's frame data together with the loop's duration and how many loops to play.
     */
    static class Animation {
        private TextureFrameData _textureFrameData;
        private float _duration;
        private int _loops;

        public Animation (TextureFrameData textureFrameData, float duration, int loops) {
            _textureFrameData = textureFrameData;
            _duration = duration;
            _loops = loops;
        }

        public final TextureFrameData getTextureFrameData () {
            return _textureFrameData;
        }
        public final float getDuration () {
            return _duration;
        }
        public final int getLoops () {
            return _loops;
        }
        public final int getFramesCount() {
            return _textureFrameData.frames.length;
        }

        /**
         * Each frame's "frame" x, y, w and h are kept unconverted as the sheet region. Optional x,
         * y, width and height on the frame entry are converted to pixels through the target and
         * become the placement rectangle.
         */
        public static Animation deserialize (UIEntity target, JSONObject data) throws JSONException {
            JSONObject jsonTextureFrameData = data.getJSONObject("textureFrameData");
            JSONArray jsonFrames = jsonTextureFrameData.getJSONArray("frames");
            int jsonFramesLength = jsonFrames.length();

            SpriteFrame[] frames = new SpriteFrame[jsonFramesLength];
            for (int index = 0; index < jsonFramesLength; index++) {
                JSONObject jsonFrame = jsonFrames.getJSONObject(index);
                JSONObject jsonFrameFrame = jsonFrame.getJSONObject("frame");

                int x = jsonFrameFrame.getInt("x");
                int y = jsonFrameFrame.getInt("y");
                int w = jsonFrameFrame.getInt("w");
                int h = jsonFrameFrame.getInt("h");
                // Stays null when width or height is absent, and update then leaves the image's
                // size and position alone.
                Rect source = null;
                if (jsonFrame.has("width") && jsonFrame.has("height")) {
                    float frameX = (float)jsonFrame.getDouble("x");
                    float frameY = (float)jsonFrame.getDouble("y");
                    float frameWidth = (float)jsonFrame.getDouble("width");
                    float frameHeight = (float)jsonFrame.getDouble("height");
                    frameX = target.convertToPixelWidth(frameX);
                    frameY = target.convertToPixelHeight(frameY);
                    frameWidth = target.convertToPixelWidth(frameWidth);
                    frameHeight = target.convertToPixelHeight(frameHeight);
                    source = new Rect((int)frameX, (int)frameY, (int)frameWidth, (int)frameHeight);
                }

                SpriteFrame frame = new SpriteFrame();
                frame.frame = new Rect(x, y, w, h);
                frame.source = source;
                frames[index] = frame;
            }

            TextureFrameData textureFrameData = new TextureFrameData();
            textureFrameData.frames = frames;

            float duration = (float) data.getDouble("duration");
            int loops = data.getInt("loops");
            return new Animation(textureFrameData, duration, loops);
        }
    }

    /**
     * Start time of each frame as a fraction of one loop.
     */
    protected float[] _splitTimes;
    protected SpriteFrame[] _frames;
    protected Animation _animation;

    /**
     * Index of the next frame to show in the current loop.
     */
    protected int _nextFrame = 0;
    /**
     * Loops begun so far, compared with the integer part of scaled progress.
     */
    protected int _executedLoops = 0;

    protected void init (Animation animation) {
        _animation = animation;

        float duration = _animation.getDuration();
        // The interval covers every loop. For example, 2 seconds with 3 loops gives 6.
        super.init(duration * _animation.getLoops());

        int framesCount = _animation.getFramesCount();
        _splitTimes = new float[framesCount];
        // With a duration of 2 and 4 frames, the delay is 0.5 and the split times are 0, 0.25, 0.5
        // and 0.75, which equals index / framesCount.
        float delay = duration / framesCount;
        for (int index = 0; index < framesCount; index++) {
            _splitTimes[index] = 1/duration * (delay * index);
        }
        _frames = _animation.getTextureFrameData().frames;
    }

    @Override
    public void start (UIEntity target) {
        super.start(target);
        _nextFrame = 0;
        _executedLoops = 0;
    }

    @Override
    protected void update (float dt) {
        // With 3 loops, dt 0.5 scales to 1.5. Loop 1 exceeds the 0 executed, so the frame index
        // resets, _executedLoops becomes 1, and 0.5 is the position within the loop. At dt 1, the
        // value is left as 1 so the remaining frames can still be reached.
        if (dt < 1) {
            dt *= _animation.getLoops();
            int loops = (int)dt;
            if (loops > _executedLoops) {
                _nextFrame = 0;
                _executedLoops++;
            }
            dt = dt % 1.0f;
        }

        // At most one frame advances per update. If several start times have passed, the later
        // frames appear on later updates.
        if (_nextFrame < _frames.length) {
            if (dt >= _splitTimes[_nextFrame]) {
                Rect frame = _frames[_nextFrame].frame;
                Rect source = _frames[_nextFrame].source;

                // The target must implement IImage, or the cast throws ClassCastException.
                IImage image = (IImage)_target;

                // The placement rectangle, when present, is applied before the viewport is
                // switched.
                if (source != null) {
                    image.setSize(source.width, source.height, true);
                    image.setPosition(source.x, source.y);
                }
                if (image != null) {
                    image.setViewPort(new Image.ViewPort(frame.x, frame.y, frame.width, frame.height));
                }

                _nextFrame++;
            }
      }
    }

    public static SpriteSheetAnimation create(Animation animation) {
        SpriteSheetAnimation spriteSheetAnimation = new SpriteSheetAnimation();
        spriteSheetAnimation.init(animation);
        return spriteSheetAnimation;
    }

    public static SpriteSheetAnimation deserialize(UIEntity target, JSONObject data) throws JSONException {
        Animation animation = Animation.deserialize(target, data.getJSONObject("animation"));
        return setId(create(animation), data);
    }

    static class TextureFrameData {
        public SpriteFrame[] frames;
    }
    static class SpriteFrame {
        public Rect frame;
        public Rect source;
        public boolean rotated;
    }
    /**
     * Plain integer rectangle. It holds a sheet region for the viewport, or a pixel placement for
     * size and position.
     */
    static class Rect {
        public int x;
        public int y;
        public int width;
        public int height;
        public Rect (int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
