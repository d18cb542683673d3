package com.allatra.libui.views.progress.movers;

import android.widget.ProgressBar;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.audio.AudioPlayer;
import com.allatra.commons.utils.assertions.Assertions;

import timber.log.Timber;

/**
 * Drives a progress bar from the progress callbacks of an audio player looked up by id.
 */
public class AudioMover extends ProgressMover {

    @SerializedName("playerID")
    public Integer playerID;

    @Override
    public void createMoverFor(ProgressBar progressBar) {
        if (Assertions.assertNonNull(playerID)) {
            return;
        }

        AudioPlayer audioPlayer = LibCommonsCore.getAudioCore().getPlayer(playerID);
        // An unknown id is only logged, and the bar is left unbound.
        if (audioPlayer == null) {
            Timber.d("AudioPlayer %s not found!", playerID);
            return;
        }

        audioPlayer.setProgressListener((current, max) -> {
            // Max is set before progress so the new value is not clamped against the previous max.
            progressBar.setMax(max);
            progressBar.setProgress(current);
        }, null);
    }
}
