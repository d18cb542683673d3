/*
 * Adapts BVMediaPlayer to AudioStreaming. It accepts only file-name sources and loads them on the
 * caller's thread before reporting that preparation is done.
 */
package com.allatra.media.audio

import com.allatra.commons.utils.assertions.Assertions
import java.io.File

class BVPlayerStreaming : AudioStreaming {

    private val bvPlayer = BVMediaPlayer()

    override fun reset() {
        bvPlayer.reset()
    }

    override fun setSource(source: AudioStreamingSource, onPrepared: () -> Unit, onPreparingError: (errorCode: Int) -> Unit) {
        when (source) {
            is AudioStreamingSource.FileNameAudioSource -> {
                // loadFile logs read errors instead of throwing them, so onPrepared runs even when
                // reading failed.
                bvPlayer.loadFile(File(source.fileName))
                onPrepared.invoke()
            }
            else -> {
                // Asset-descriptor sources are rejected with error code 100 before the assertion.
                onPreparingError.invoke(100)
                Assertions.fail("BVPlayer do not implement read from asset source")
            }
        }
    }

    override fun play(onStreamEnd: () -> Unit) {
        // The listener is stored before play starts, so the end marker set during loading calls
        // this callback.
        bvPlayer.onPlaybackEndListener = onStreamEnd
        bvPlayer.play()
    }

    override fun pause() {
        bvPlayer.pause()
    }

    override fun stop() {
        bvPlayer.stop()
    }

    override val isPlaying: Boolean
        get() = bvPlayer.isPlaying

    /**
     * Position and duration are sample counts divided by 8, which gives milliseconds at the
     * track's 8000 Hz rate.
     */
    override val position: Long
        get() = bvPlayer.getPosition().toLong()

    override val duration: Long
        get() = bvPlayer.getDuration().toLong()

    override fun release() {
        bvPlayer.release()
    }

}
