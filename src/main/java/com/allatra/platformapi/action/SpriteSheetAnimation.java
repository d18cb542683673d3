package com.allatra.platformapi.action;

import com.allatra.platformapi.drawingapi.Image;
import com.allatra.platformapi.uiinterfaces.IImage;
import com.allatra.platformapi.uiinterfaces.UIEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays sprite-sheet frames on an IImage target, repeating one cycle the number of times given by
 * the animation's loops.
 */
public class SpriteSheetAnimation extends ActionInterval {
    protected Animation _animation;

    /** Number of loops executed so far. */
    protected int _executedLoops = 0;

    protected void init(Animation animation) {
        _animation = animation;
        float duration = _animation.getDuration();
        // The total duration is loops times one cycle. For example, 3 loops of 0.5s last 1.5s.
        super.init(_animation.getLoops() * duration);

        int framesCount = _animation.getFramesCount();
        // Each split time is a frame's start as a fraction of one cycle. Four frames give 0, 0.25,
        // 0.5 and 0.75.
        _splitTimes = new float[framesCount];
        float frameTime = duration / framesCount;
        for (int i = 0; i < framesCount; i++) {
            float fractionOfDuration = frameTime * i;
            _splitTimes[i] = (1f / duration) * fractionOfDuration;
        }

        // The frames come from the same TextureFrameData that was counted above, so their indices
        // line up with _splitTimes.
        _frames = _animation.getTextureFrameData().frames;
    }

    // Begin: Methods overriding superclass ones

    @Override
    public void start(UIEntity target) {
        super.start(target);

        // Resets the counters so a restarted action plays again from the first frame.
        _nextFrame = 0;
        _executedLoops = 0;
    }

    @Override
    protected void update(float time) {
        // At time 1.0 there is no remapping, so the final check uses 1.0, which is at least every
        // split time.
        if (time < 1.0) {
            // With 3 loops, time 0.5 gives loops 1.5: this is the second cycle, at 0.5 within it.
            float loops = time * _animation.getLoops();
            // If the current value of loops is greater than the value of the variable which represent the loops executed so far,
            // then
            // reset the frame counter to 0 and increment the executed loops by 1.
            if ((int) loops > _executedLoops) {
                _nextFrame = 0;
                _executedLoops++;
            }
            // Converting it to a readable format [0 - 1]. After this, we ensure that the logic that follows, only works with a value inside the same range.
            time = loops % 1.0f;
        }

        // At most one frame advances per update, so frames whose split times were passed together
        // show one per call.
        if (_nextFrame < _frames.length && time >= _splitTimes[_nextFrame]) {
            Rect frame = _frames[_nextFrame].frame;
            Rect source = _frames[_nextFrame].source;
            // The target must implement IImage, or this cast throws.
            final IImage targetImage = (IImage) _target;
            // When a source rect is present, the image is resized and moved to it before the atlas
            // region is selected.
            if (source != null) {
                targetImage.setSize(source.width, source.height, true);
                targetImage.setPosition(source.x, source.y);
            }
            // The viewport selects this frame's region of the atlas.
            targetImage.setViewPort(new Image.ViewPort(frame.x, frame.y, frame.width, frame.height));
            _nextFrame++;
        }
    }

    // End: Methods overriding superclass ones

    /** Static constructor method that receives an Animation object as a single parameter, and creates and returns an action that will be executing the specified animation. */
    public static SpriteSheetAnimation create(Animation animation) {
        SpriteSheetAnimation action = new SpriteSheetAnimation();
        action.init(animation);
        return action;
    }

    /** Static Constructed method, parses a JSONObject and returns a SpriteSheetAnimation object from it. */
    public static SpriteSheetAnimation deserialize(UIEntity target, JSONObject actionJSONObject) throws JSONException {
        return Action.setId(create(Animation.deserialize(target, actionJSONObject.getJSONObject("animation"))), actionJSONObject);
    }

    /** Array containing all the frames that are going to be rendered of a specific animation. */
    protected SpriteFrame[] _frames;

    protected float[] _splitTimes;

    /** The next frame to be displayed from the _frames array. */
    protected int _nextFrame = 0;

    /**
     * Integer rectangle used for both atlas regions and source placement.
     */
    static class Rect {
        public int x;
        public int y;
        public int width;
        public int height;

        public Rect(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    static class SpriteFrame {
        /* Frame with the data of the sprite in an image atlas */
        public Rect frame;

        /* Source position with the margins */
        public Rect source;

        /* Whether the frame is rotated in the texture atlas */
        public boolean rotated;
    }

    /** Animation class that stores the information of an object animation. */
    static class Animation {
        /** Contains texture related data that will be used in the animation process. */
        private TextureFrameData _textureFrameData;

        /** Duration of a single cycle of the animation. */
        private float _duration;

        /** Number of times the animation is repeated. */
        private int _loops;

        /**
         * The duration is for one cycle; the loops give how many cycles play.
         */
        public Animation(TextureFrameData textureFrameData, float duration, int loops) {
            this._textureFrameData = textureFrameData;
            this._duration = duration;
            this._loops = loops;
        }

        public final TextureFrameData getTextureFrameData() {
            return _textureFrameData;
        }

        public final float getDuration() {
            return _duration;
        }

        public final int getLoops() {
            return _loops;
        }

        public final int getFramesCount() {
            return _textureFrameData.frames.length;
        }

        /** Static Constructed method, parses a JSONObject and returns a Animation object from it. */
        public static Animation deserialize(UIEntity target, JSONObject actionJSONObject) throws JSONException {
            // Reads frames from textureFrameData.frames. Each "frame" object's x, y, w and h are
            // stored as given, without conversion.
            JSONObject textureFrameDataJSONObject = actionJSONObject.getJSONObject("textureFrameData");
            JSONArray framesJSONArray = textureFrameDataJSONObject.getJSONArray("frames");
            SpriteFrame[] frames = new SpriteFrame[framesJSONArray.length()];
            for (int i = 0; i < frames.length; i++) {
                JSONObject frame = framesJSONArray.getJSONObject(i);
                JSONObject frameFrame = frame.getJSONObject("frame");
                
                int frameX = frameFrame.getInt("x");
                int frameY = frameFrame.getInt("y");
                int frameWidth = frameFrame.getInt("w");
                int frameHeight = frameFrame.getInt("h");

                // The source frame is only included when the frame has width and height margins
                Rect sourceFrame = null;
                // A source rect is built only when both width and height exist. Then x and y are
                // required too, or a JSONException is thrown.
                if (frame.has("width") && frame.has("height")) {
                    float intFrameX = (float) frame.getDouble("x");
                    float intFrameY = (float) frame.getDouble("y");
                    float intWidth = (float) frame.getDouble("width");
                    float intHeight = (float) frame.getDouble("height");

                    // Horizontal values use convertToPixelWidth and vertical values use
                    // convertToPixelHeight; the int casts drop fractions.
                    float doubleFrameX = target.convertToPixelWidth(intFrameX);
                    float doubleFrameY = target.convertToPixelHeight(intFrameY);
                    float doubleWidth = target.convertToPixelWidth(intWidth);
                    float doubleHeight = target.convertToPixelHeight(intHeight);

                    sourceFrame = new Rect((int) doubleFrameX, (int) doubleFrameY, (int) doubleWidth, (int) doubleHeight);
                }

                SpriteFrame temp = new SpriteFrame();
                temp.frame = new Rect(frameX, frameY, frameWidth, frameHeight);
                temp.source = sourceFrame;
                frames[i] = temp;
            }
            TextureFrameData textureFrameData = new TextureFrameData();
            textureFrameData.frames = frames;
            float duration = (float) actionJSONObject.getDouble("duration");
            // Loops must be an integer count; it multiplies the cycle duration in init.
            int loops = actionJSONObject.getInt("loops");
            return new Animation(textureFrameData, duration, loops);
        }
    }

    /** Contains actual texture related data that will be used in the animation process. Frames array keeps information of the area on the texture atlas occupied by an object frame. */
    static class TextureFrameData {
        /** Array containing information of keyframe rects in a texture atlas. */
        public SpriteFrame[] frames;
    }
}
