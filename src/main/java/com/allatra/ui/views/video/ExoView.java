/*
 * Shows video through a PlayerView whose player is built lazily on the first setSource and torn
 * down on release or detach. Player state callbacks drive the flow. The first ready state after
 * setSource fires the loaded listeners. A ready, playing state starts a 41 ms polling loop that
 * feeds the seeker slider and the time listeners. Stopping at or past the duration fires the end
 * listeners. FlowCore onPause and onResume events pause and resume playback. The state and seek
 * methods do nothing while no player exists.
 */
package com.allatra.ui.views.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.allatra.commons.flow.FlowCore;
import com.allatra.commons.utils.CallbackUtils;
import com.allatra.commons.utils.StorageUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.filecache.CacheUtils;
import com.allatra.ui.R;
import com.allatra.ui.screen.ViewRegistry;
import com.allatra.ui.views.slider.SliderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;

import timber.log.Timber;

public class ExoView extends PlayerView {

    private final SeekerTouchListener touchListener = new SeekerTouchListener(this);

    private SimpleExoPlayer player;
    private ProgressiveMediaSource.Factory mediaFactory;
    private Handler handler = new Handler();
    private Runnable tickFunc;
    private SliderView seeker;
    private List<Action2<Long, Long>> timeListeners = new ArrayList<>();
    private Action1<Float> progressListener = CallbackUtils.EMPTY_ACTION1_FLOAT;
    private List<Action1<Long>> loadedListeners = new ArrayList<>();
    private List<Action0> endListeners = new ArrayList<>();
    private boolean isLoaded;
    private boolean isPlaying = false;
    /**
     * Method references are held in fields so that release removes the same instances init added;
     * a fresh this::doOnPause would be a different object.
     */
    private Function1<Map<String, ?>, Boolean> pauseListener = this::doOnPause;
    private Function1<Map<String, ?>, Boolean> resumeListener = this::doOnResume;

    public ExoView(Context context) {
        super(context);
    }

    public ExoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    public void setSource(String source) {
        // Cleared so that the next ready state counts as a new load and fires the loaded listeners
        // again.
        isLoaded = false;
        if (player == null) {
            init();
        }
        if (StorageUtils.isFile(source)) {
            Timber.d("Trying to play file.");
            player.prepare(mediaFactory.createMediaSource(MediaItem.fromUri(Uri.parse(source))));
        }
        else if (StorageUtils.isAsset(source)) {
            Timber.d("Trying to play asset.");
            player.prepare(mediaFactory.createMediaSource(MediaItem.fromUri(
                    Uri.parse(StorageUtils.getValidAssetPath(source))
            )));
        }
        else if (StorageUtils.isWebLink(source)) {
            // A non-empty cached path is played from local storage instead of streaming the link.
            String cached = CacheUtils.INSTANCE.getFilePathIfExist(source);
            if (TextUtils.isEmpty(cached)) {
                Timber.d("Trying to stream link.");
                player.prepare(mediaFactory.createMediaSource(MediaItem.fromUri(Uri.parse(source))));
            }
            else {
                Timber.d("Trying to play cached.");
                player.prepare(mediaFactory.createMediaSource(MediaItem.fromUri(Uri.parse(cached))));
            }
        }
        else {
            Timber.e("Can't load video file '%s!'", source);
        }
    }

    public void setState(@PlayerState String state) {
        if (player == null) {
            return;
        }
        switch (state) {
            case PlayerState.PlayerStatePlay:
                player.setPlayWhenReady(true);
                break;
            case PlayerState.PlayerStateStop:
                player.setPlayWhenReady(false);
                // Stop is a pause plus a rewind to the start.
                player.seekTo(0L);
                break;
            case PlayerState.PlayerStatePause:
                player.setPlayWhenReady(false);
                break;
            case PlayerState.PlayerStateRelease:
                release();
                break;
            default:
                // PlayerStateUndefined, the empty string, also lands here if it is passed
                // directly.
                Assertions.fail("Unknown player state %s!", state);
                break;
        }
    }

    public long safeGetDuration() {
        if (player == null) {
            return 0;
        }
        return player.getDuration();
    }

    public void safeSeekTo(long time) {
        if (player == null) {
            return;
        }
        // Clamps to the range 0 to duration: with a 60000 ms video, 75000 seeks to 60000 and -500
        // seeks to 0.
        long extended = Math.max(0, Math.min(player.getDuration(), time));
        player.seekTo(extended);
    }

    public void safeSeekBy(long time) {
        if (player == null) {
            return;
        }
        // A relative seek that reuses the clamping, so overshooting either end stops at that end.
        safeSeekTo(player.getCurrentPosition() + time);
    }

    public void setSeekerById(String seekerId) {
        // The registry is read from the view's tag under R.integer.registry, so this view must
        // carry one.
        ViewRegistry registry = (ViewRegistry)getTag(R.integer.registry);
        View view = registry.get(seekerId);
        // The cast below runs only when assertInstanceOf returns false for the looked-up view.
        if (Assertions.assertInstanceOf(view, SliderView.class)) {
            return;
        }
        setSeeker((SliderView)view);
    }

    public void setSeeker(SliderView seeker) {
        this.seeker = seeker;
        if (seeker == null) {
            // Clearing the seeker swaps in the empty progress action; the previous slider keeps
            // its touch listener.
            setProgressListener(null);
            return;
        }
        seeker.setOnTouchListener(touchListener);
        // Maps the playback fraction to slider units: with max 100 and progress 0.25, the slider
        // moves to 25.
        setProgressListener(progress -> seeker.setProgress(seeker.getMax() * progress, false));
    }

    public void addVideoProgressListener(Action2<Long, Long> listener) {
        timeListeners.add(listener);
    }

    public void clearVideoProgressListeners() {
        timeListeners.clear();
    }

    /**
     * Null is replaced by the empty action, so checkPosition can call progressListener
     * unconditionally.
     */
    private void setProgressListener(Action1<Float> listener) {
        progressListener = listener;
        if (listener == null) {
            progressListener = CallbackUtils.EMPTY_ACTION1_FLOAT;
        }
    }

    public void addVideoLoadedListener(Action1<Long> listener) {
        loadedListeners.add(listener);
    }

    public void clearVideoLoadedListeners() {
        loadedListeners.clear();
    }

    public void addVideoEndListener(Action0 listener) {
        endListeners.add(listener);
    }

    public void clearVideoEndListeners() {
        endListeners.clear();
    }

    private void onVideoLoaded() {
        // Set before the listeners are notified, so checkPosition, which requires this flag, can
        // run from here on.
        isLoaded = true;
        long duration = player.getDuration();
        for (Action1<Long> listener : loadedListeners) {
            listener.call(duration);
        }
    }

    private void onVideoEnd() {
        for (Action0 listener : endListeners) {
            listener.call();
        }
    }

    private void checkPosition() {
        if (player != null && isLoaded) {
            // The fraction of playback: at 15000 ms of 60000 ms, the progress listener gets 0.25.
            progressListener.call((float)player.getCurrentPosition() / player.getDuration());
            for (Action2<Long, Long> listener : timeListeners) {
                listener.call(player.getCurrentPosition(), player.getDuration());
            }
            // Removing the pending tick first keeps at most one tick scheduled, and the new
            // Runnable is stored so the next call can cancel it. The chain ends at the first tick
            // where the player is gone or setSource has reset isLoaded.
            handler.removeCallbacks(tickFunc);
            handler.postDelayed(tickFunc = this::checkPosition, 41);
        }
    }

    private boolean doOnPause(Map<String, ?> params) {
        setState(PlayerState.PlayerStatePause);
        return false;
    }

    private boolean doOnResume(Map<String, ?> params) {
        setState(PlayerState.PlayerStatePlay);
        return false;
    }

    private void init() {
        player = new SimpleExoPlayer.Builder(getContext()).build();
        setPlayer(player);
        setUseController(false);
        hideController();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Only the first ready state after setSource counts as the load, because isLoaded
                // stays true until the next setSource.
                if (!isLoaded && playbackState == Player.STATE_READY) {
                    onVideoLoaded();
                }
                isPlaying = playWhenReady && playbackState == Player.STATE_READY;
                if (isPlaying) {
                    checkPosition();
                }
                else if (isLoaded && player.getCurrentPosition() >= player.getDuration()) {
                    onVideoEnd();
                }
            }
        });

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), getContext().getPackageName());
        mediaFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);

        // Registered each time a player is created; release removes these listeners, and a later
        // setSource registers them again.
        FlowCore.INSTANCE.addListener("onPause", pauseListener);
        FlowCore.INSTANCE.addListener("onResume", resumeListener);
    }

    private void release() {
        // The listeners are removed even when no player exists, so repeated calls from setState
        // and from detaching simply return.
        FlowCore.INSTANCE.removeListener("onPause", pauseListener);
        FlowCore.INSTANCE.removeListener("onResume", resumeListener);
        if (player == null) {
            return;
        }
        // The player is detached from the view before it is released. Clearing the field makes the
        // control methods no-ops and lets setSource rebuild the player.
        setPlayer(null);
        player.release();
        player = null;
    }
}
