/*
 * Plays one audio source at a time through an Android MediaPlayer and reports to BaseAudioPlayer's
 * hooks. A load call sets the source and prepares it asynchronously. The prepared listener then
 * calls onPrepared(0), and a load failure calls onPrepared with ERROR_MEDIA_INIT_PLAYBACK instead.
 * play checks the inherited isReady flag before starting, and release resets the player so it can
 * take a new source.
 */
package com.allatra.commons.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.utils.NetworkUtils;
import com.allatra.commons.utils.assertions.Assertions;

import java.io.IOException;

public class NativeAudioPlayer extends BaseAudioPlayer {
    private final MediaPlayer player;

    public NativeAudioPlayer() {
        player = new MediaPlayer();
        // 0 marks success in both hooks; failures pass a nonzero NetworkUtils code such as 100 or
        // 101.
        player.setOnPreparedListener(mp -> onPrepared(0));
        player.setOnCompletionListener(mp -> onFinish(0));
    }

    @Override
    public void loadFile(String url) {
        // setDataSource needs a player in the idle state, so a player that has already loaded must
        // go through release() first.
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            Assertions.fail(e, "fail");
            onPrepared(NetworkUtils.ERROR_MEDIA_INIT_PLAYBACK);
        }
    }

    @Override
    public void loadAsset(String assetName) {
        try {
            AssetFileDescriptor descriptor = LibCommonsCore.getGlobalContext().getAssets().openFd(assetName);
            // The descriptor is closed right after setDataSource and before prepareAsync, since
            // MediaPlayer does not use the caller's descriptor once setDataSource returns.
            try {
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            } finally {
                descriptor.close();
            }
            player.prepareAsync();
        } catch (IOException e) {
            Assertions.fail(e, "fail");
            onPrepared(NetworkUtils.ERROR_MEDIA_INIT_PLAYBACK);
        }
    }

    @Override
    public void play() {
        // Starting before the player is ready is refused and reported as ERROR_MEDIA_PLAY through
        // onFinish, the same path as a failed start.
        if (!isReady) {
            onFinish(NetworkUtils.ERROR_MEDIA_PLAY);
            return;
        }
        try {
            player.start();
            startTimerIfNeeded();
        } catch (Exception e) {
            Assertions.fail(e, "fail");
            onFinish(NetworkUtils.ERROR_MEDIA_PLAY);
        }
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        // Pausing and seeking to 0 keeps the player prepared, whereas MediaPlayer.stop would
        // require preparing again before the next start.
        player.pause();
        player.seekTo(0);
    }

    @Override
    public void release() {
        super.release();
        if (isPlaying()) {
            player.stop();
        }
        // reset returns the MediaPlayer to idle, so loadFile or loadAsset can set a new source on
        // this same instance.
        player.reset();
        stopTimer();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }
}
