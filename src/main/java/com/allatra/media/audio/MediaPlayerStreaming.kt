/*
 * Wraps an Android MediaPlayer. setSource installs the listeners, sets the data source and
 * prepares asynchronously, so onPrepared or onPreparingError arrive later through MediaPlayer
 * callbacks. stop pauses and seeks to the start instead of calling MediaPlayer.stop. The player
 * therefore stays prepared and can play again without another setSource.
 */
package com.allatra.media.audio

import android.media.MediaPlayer
import java.io.FileInputStream

class MediaPlayerStreaming : AudioStreaming {

    private val mediaPlayer = MediaPlayer()

    override fun reset() {
        mediaPlayer.reset()
    }

    override fun setSource(source: AudioStreamingSource, onPrepared: () -> Unit, onPreparingError: (errorCode: Int) -> Unit) {
        mediaPlayer.setOnPreparedListener {
            onPrepared.invoke()
        }
        // This listener stays installed after preparation, so later playback errors also reach
        // onPreparingError.
        mediaPlayer.setOnErrorListener { _, what, _ ->
            onPreparingError.invoke(what)
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            true
        }

        when (source) {
            is AudioStreamingSource.FileDescriptorAudioSource -> {
                mediaPlayer.setDataSource(source.assetFd.fileDescriptor, source.assetFd.startOffset, source.assetFd.length)
            }
            is AudioStreamingSource.FileNameAudioSource -> {
                FileInputStream(source.fileName).use { mediaPlayer.setDataSource(it.fd) }
            }
        }

        mediaPlayer.prepareAsync()
    }

    override fun play(onStreamEnd: () -> Unit) {
        // The completion listener is set on every play, and each call replaces the previous one.
        mediaPlayer.setOnCompletionListener {
            onStreamEnd.invoke()
        }
        mediaPlayer.start()
    }

    override fun pause() {
        mediaPlayer.pause()
    }

    override fun stop() {
        mediaPlayer.pause()
        mediaPlayer.seekTo(0)
    }

    override val isPlaying: Boolean
        get() = mediaPlayer.isPlaying

    /**
     * MediaPlayer reports position and duration in milliseconds.
     */
    override val position: Long
        get() = mediaPlayer.currentPosition.toLong()

    override val duration: Long
        get() = mediaPlayer.duration.toLong()

    override fun release() {
        mediaPlayer.release()
    }

}
