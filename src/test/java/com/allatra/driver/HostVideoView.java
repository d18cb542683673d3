/*
 * Backs a VideoView with a MediaPlayer that setVideoPath creates and prepares. The view's start,
 * pause and seek calls are passed on to that player, and its playing state, position and length
 * are answered from it. The prepared and error listeners are called from a post to the main
 * looper, so they run after setVideoPath returns. start, pause and seekTo need setVideoPath to
 * have been called first.
 */
package com.allatra.driver;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;

/**
 * The VideoView's shadow for the driver: the video is played by the host's MediaPlayer, so it
 * prepares, reports its position and length, and completes, as on a device.
 */
@Implements(VideoView.class)
public class HostVideoView extends ShadowVideoView {
    /**
     * Null until the first setVideoPath; each later call replaces it.
     */
    private MediaPlayer player;

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            // A failure to open or prepare is reported as MEDIA_ERROR_UNKNOWN with extra 0. The
            // listener is read when the post runs, so a listener set after setVideoPath still
            // hears it.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (getOnErrorListener() != null) getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            });
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getOnPreparedListener() != null) getOnPreparedListener().onPrepared(player);
        });
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        // Completion is wired at each start, and the view's listener is read only when playback
        // completes.
        player.setOnCompletionListener(mp -> {
            if (getOnCompletionListener() != null) getOnCompletionListener().onCompletion(mp);
        });
        player.start();
    }

    @Implementation
    @Override
    protected void pause() {
        super.pause();
        if (player.isPlaying()) player.pause();
    }

    @Implementation
    @Override
    protected void seekTo(int msec) {
        super.seekTo(msec);
        player.seekTo(msec);
    }

    @Implementation
    @Override
    protected boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Implementation
    @Override
    protected int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Implementation
    @Override
    protected int getDuration() {
        // With no video set, the position is 0 and the duration is -1.
        return player == null ? -1 : player.getDuration();
    }
}
