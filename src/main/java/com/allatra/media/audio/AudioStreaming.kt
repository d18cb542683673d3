/*
 * A common contract for audio players: set and prepare a source through callbacks, then play,
 * pause, stop and release.
 */
package com.allatra.media.audio

interface AudioStreaming {

    fun setSource(source: AudioStreamingSource, onPrepared: () -> Unit, onPreparingError: (errorCode: Int) -> Unit)

    fun play(onStreamEnd: () -> Unit)

    fun pause()

    fun stop()

    fun reset()

    fun release()

    val isPlaying: Boolean

    val position: Long

    val duration: Long

}
