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

    // Read by the writer thread, so each write is seen there at once.
    @Volatile
    private var playing: Boolean = false
    @Volatile
    private var trackLoaded: Boolean = false
    private val track: AudioTrack

    // Replaced, never changed in place, so a writer keeps the list it started with.
    @Volatile
    private var chunks: ArrayList<ShortArray> = arrayListOf()
    // The next chunk to write, kept over a pause so that play goes on from there.
    private var nextChunk = 0
    private var writer: Thread? = null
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
        if (trackLoaded && track.playState != AudioTrack.PLAYSTATE_PAUSED) {
            // A track that already received all its data is stopped before it is restarted; a
            // paused one plays the rest of it.
            track.stop()
            nextChunk = 0
        }
        track.play()
        synchronized(this) {
            playing = true
            // Writes in stream mode block until buffered, so they run off the caller's thread. A
            // writer still running since a pause goes on by itself, so only one writes.
            if (writer == null) writer = Thread(Runnable { doPlay() }).apply { start() }
        }
    }

    fun pause() {
        track.pause()
        playing = false
    }

    fun reset() {
        // Only the chunks are cleared; allData and the reported duration remain.
        chunks = arrayListOf()
    }

    private fun prepare() {
        // Ceiling division: 1000 samples make 4 chunks, the last holding 232.
        var chunksNeeded = allData.size / CHUNK
        if (allData.size % CHUNK != 0) chunksNeeded++

        val prepared = arrayListOf<ShortArray>()
        for (i in 0 until chunksNeeded) {
            if (i != chunksNeeded - 1) {
                prepared.add(subArray(allData, i * CHUNK, (i + 1) * CHUNK))
            } else {
                prepared.add(subArray(allData, i * CHUNK, allData.size))
            }
        }
        chunks = prepared
        nextChunk = 0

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
        nextChunk = 0
    }

    fun getPosition(): Int {
        // 8 frames per millisecond at 8000 Hz.
        return track.playbackHeadPosition / 8
    }

    fun getDuration(): Int {
        return allData.size / 8
    }

    private fun doPlay() {
        val toWrite = chunks
        try {
            while (true) {
                val chunk = synchronized(this) {
                    // Once pause or stop clears playing, or other chunks are loaded, the writer
                    // ends; a pause leaves nextChunk where the next play goes on.
                    if (!playing || toWrite !== chunks || nextChunk >= toWrite.size) {
                        trackLoaded = nextChunk >= toWrite.size
                        writer = null
                        return
                    }
                    toWrite[nextChunk++]
                }
                track.write(chunk, 0, chunk.size)
            }
        } catch (ex: IllegalStateException) {
            // write throws IllegalStateException on a track that is not initialized.
            trackLoaded = false
            synchronized(this) { writer = null }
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
