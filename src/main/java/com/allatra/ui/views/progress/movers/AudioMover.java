/*
 * Binds a progress bar to an audio player looked up by id. The player's progress callback is
 * replaced by one that copies max and current onto the bar and then forwards to the callback
 * installed before.
 */
package com.allatra.ui.views.progress.movers;

import android.widget.ProgressBar;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.media.MediaCore;
import com.allatra.media.PlayerType;
import com.allatra.media.audio.AudioPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import timber.log.Timber;

public class AudioMover extends ProgressMover {

    @SerializedName("playerID")
    public Integer playerID;

    @Override
    public void createMoverFor(ProgressBar progressBar) {
        // No binding is made when the id check fails.
        if (Assertions.assertNonNull(playerID)) {
            return;
        }

        AudioPlayer audioPlayer = MediaCore.INSTANCE.getAudioPlayer(PlayerType.AudioPlayer.name(), playerID);
        // A missing player is only logged; the bar is left unbound.
        if (audioPlayer == null) {
            Timber.d("AudioPlayer %s not found!", playerID);
            return;
        }

        // The player's own progress callback keeps running after the bar's.
        Function2<Integer, Integer, Unit> playerCallback = audioPlayer.getOnAudioProgress();
        audioPlayer.setOnAudioProgress((current, max) -> {
            // Max is set before progress because ProgressBar clamps progress to its range, so the
            // current value is checked against the new max.
            progressBar.setMax(max);
            progressBar.setProgress(current);
            // Each call to createMoverFor adds another wrapper around whatever callback is
            // installed at that moment.
            return playerCallback != null ? playerCallback.invoke(current, max) : Unit.INSTANCE;
        });
    }
}
