package com.allatra.media.audio

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import cn.thinkit.libtmfe.test.JNI
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

class BVMediaPlayer {

    private var playing: Boolean = false
    private var trackLoaded: Boolean = false
    private val track: AudioTrack

    private var chunks: ArrayList<ShortArray> = arrayListOf()
    private var allData: ShortArray = shortArrayOf()
    var onPlaybackEndListener: (() -> Unit)? = null

    init {
        val min = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
        // 8000 Hz mono 16-bit PCM, streamed through the minimum buffer.
        track = AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, min, AudioTrack.MODE_STREAM)
    }

    fun loadFile(file: File) {
        try {
            FileInputStream(file).use { fis ->
                val size = file.length().toInt()
                val rawData = ByteArray(size)
                fis.read(rawData)

                // An empty file skips prepare, leaving the previous data and chunks in place.
                if (size == 0) return@use

                // Type 1 holds raw little-endian PCM after the 4-byte header; anything else is BV-encoded
                val frameType = rawData[0]
                if (frameType == 1.toByte()) {
                    // Skips the 4-byte header; an odd trailing byte is dropped by the short view.
                    val shortBuffer = ByteBuffer.wrap(rawData, 4, size - 4).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                    allData = ShortArray(shortBuffer.capacity()).apply { shortBuffer.get(this) }
                } else {
                    sVREngine.mfeDecStart(0)
                    // Each encoded byte decodes to 4 samples: a 20-byte chunk gives 80 samples, 10
                    // ms at 8000 Hz.
                    val samples = ShortArray(CHUNK_SIZE * 8)
                    val decodedSamples = ShortArray((size - 4) * 4)
                    val chunk = ByteArray(CHUNK_SIZE)
                    var sIndex = 0
                    for (i in 4 until size step CHUNK_SIZE) {
                        // The last chunk may be shorter; only its decoded share is copied out.
                        val desiredLength = if (size - i >= CHUNK_SIZE) CHUNK_SIZE else size - i
                        System.arraycopy(rawData, i, chunk, 0, desiredLength)
                        sVREngine.mfeDecRun(chunk, samples, 0)
                        for (length in 0 until desiredLength * 4) {
                            decodedSamples[sIndex++] = samples[length]
                        }
                    }
                    sVREngine.mfeDecStop(0)
                    allData = decodedSamples
                }
                prepare()
            }
        } catch (ie: IOException) {
            Timber.tag("Allatra BV32").e("Exception while reading file $ie")
        }
    }

    fun play() {
        if (trackLoaded) {
            // A track that already received data is stopped before it is restarted.
            track.stop()
        }
        track.play()
        playing = true
        // Writes in stream mode block until buffered, so they run off the caller's thread.
        Thread(Runnable { doPlay() }).start()
    }

    fun pause() {
        track.pause()
        playing = false
    }

    fun reset() {
        // Only the chunks are cleared; allData and the reported duration remain.
        chunks.clear()
    }

    private fun prepare() {
        // Ceiling division: 1000 samples make 4 chunks, the last holding 232.
        var chunksNeeded = allData.size / CHUNK
        if (allData.size % CHUNK != 0) chunksNeeded++

        chunks.clear()
        for (i in 0 until chunksNeeded) {
            if (i != chunksNeeded - 1) {
                chunks.add(subArray(allData, i * CHUNK, (i + 1) * CHUNK))
            } else {
                chunks.add(subArray(allData, i * CHUNK, allData.size))
            }
        }

        // Mono, so the sample count equals the frame count; the marker fires when all audio has
        // played.
        track.setNotificationMarkerPosition(allData.size)
        track.setPlaybackPositionUpdateListener(object : AudioTrack.OnPlaybackPositionUpdateListener {
            override fun onPeriodicNotification(track: AudioTrack) {}

            override fun onMarkerReached(track: AudioTrack) {
                playing = false
                Timber.d("Audio track end of file reached...")
                onPlaybackEndListener?.invoke()
            }
        })
    }

    fun stop() {
        track.stop()
        playing = false
    }

    fun getPosition(): Int {
        // 8 frames per millisecond at 8000 Hz.
        return track.playbackHeadPosition / 8
    }

    fun getDuration(): Int {
        return allData.size / 8
    }

    private fun doPlay() {
        try {
            for (i in chunks.indices) {
                // Once pause or stop clears playing, the remaining chunks are skipped.
                if (playing) track.write(chunks[i], 0, chunks[i].size)
            }
            trackLoaded = true
        } catch (ex: IllegalStateException) {
            // write throws IllegalStateException on a track that is not initialized.
            trackLoaded = false
        }
    }

    val isPlaying: Boolean
        get() = playing && track.playState == AudioTrack.PLAYSTATE_PLAYING

    private fun subArray(`val`: ShortArray, start: Int, end: Int): ShortArray {
        val res = ShortArray(end - start)
        for (i in start until end) res[i - start] = `val`[i]
        return res
    }

    fun release() {
        track.release()
    }

    companion object {
        const val FILE_EXTENSION = ".bv"

        const val CHUNK = 256
        const val CHUNK_SIZE = 20

        init {
            // Runs before sVREngine is created, so the native library is loaded first.
            System.loadLibrary("tmfe30")
        }

        private val sVREngine = JNI()
    }

}
