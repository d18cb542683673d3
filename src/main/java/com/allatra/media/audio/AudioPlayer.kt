/*
 * Loads one audio source and drives its playback through a small state machine. In load, remote
 * URLs (or relative ones resolved against a remote base) enter LoadingState, which downloads a
 * file; local asset paths are opened as a file descriptor and go straight to PreparingState.
 * PreparingState creates or reuses a streaming instance and reports through onAudioReady; play
 * then enters PlayingState, which polls position on an interval, while pause, stop and system
 * pause move to PauseState or WaitSystemResumeState. Every switch goes through alterState, which
 * runs the exit and enter hooks and sends exceptions to the current state's error policy. The
 * callback fields are shared by all states, and before load the NotInitializedState ignores every
 * call.
 */
package com.allatra.media.audio

import com.allatra.commons.appContext
import com.allatra.commons.getExecutionContext
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.commons.utils.createRelativePath
import com.allatra.commons.utils.hasAssetPrefix
import com.allatra.commons.utils.isRemoteUrl
import com.allatra.commons.utils.withoutAssetPrefix
import com.allatra.media.launchInfiniteFlowLoop
import com.allatra.media.lottie.LottieAnimationCallback
import com.allatra.network.NetworkCore
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class AudioPlayer {

    private var audioStreaming: AudioStreaming? = null
    /**
     * PlayingState uses this as the polling interval; load overwrites it even with null, in which
     * case PlayingState falls back to 100.
     */
    private var onAudioProgressIntervalMs: Long? = 100 // by default every 100 ms

    /**
     * Receives 0 once preparation succeeds; otherwise it receives an error code: 100 from load's
     * asset failures or from an initialization-state exception, or the code passed on by the
     * network or streaming layer.
     */
    var onAudioReady: ((errorCode: Int) -> Unit)? = null
    var onLottieAnimationCallback: LottieAnimationCallback? = null
    /**
     * Receives 0 at the natural end of the stream and 101 when a hook of a playback state throws
     * inside alterState.
     */
    var onAudioPlaybackFinish: ((errorCode: Int) -> Unit)? = null
    var onAudioProgress: ((currentMs: Int, totalMs: Int) -> Unit)? = null

    /**
     * Replaced only through alterState, so the exit and enter hooks always run around a switch.
     */
    private var state: State = NotInitializedState()

    fun load(
        unsafeUrlString: String? = null,
        progressIntervalMs: Long? = null,
        audioReadyCallback: ((errorCode: Int) -> Unit)? = null,
        audioPlaybackEndCallback: ((errorCode: Int) -> Unit)? = null,
        audioProgressCallback: ((currentMs: Int, totalMs: Int) -> Unit)? = null,
        lottieAnimationCallback: LottieAnimationCallback? = null
    ) {
        // An empty string is treated like null: the assertion fires and the callbacks and state
        // stay as they were.
        val url: String? = unsafeUrlString?.takeIf { it.isNotEmpty() }
        if (url == null) {
            Assertions.fail("url is empty or null: ${unsafeUrlString}")
            return
        }
        // The callbacks are stored before the URL is resolved, so the asset failures below report
        // through the newly passed onAudioReady.
        onAudioReady = audioReadyCallback
        onAudioProgress = audioProgressCallback
        onAudioPlaybackFinish = audioPlaybackEndCallback
        onAudioProgressIntervalMs = progressIntervalMs
        onLottieAnimationCallback = lottieAnimationCallback
        val base: String = getExecutionContext().getBaseUrl()

        when {

            url.isRemoteUrl ->
                alterState(LoadingState(url))

            // A relative url is resolved with java.net.URL rules; for example, a base whose path
            // ends in /app/ and the url sound.mp3 give the same host with the path /app/sound.mp3.
            base.isRemoteUrl -> {
                val baseUrl = URL(base)
                val audioUrl = URL(baseUrl, url).toString()
                alterState(LoadingState(audioUrl))
            }

            else -> {
                // In the local case, a url that already has the asset prefix is used as it is; any
                // other url is joined to the base, and only a result that has the prefix can be
                // opened.
                val fullAssetPath: String = if (url.hasAssetPrefix()) url else createRelativePath(base, url)
                if (!fullAssetPath.hasAssetPrefix()) {
                    onAudioReady?.invoke(100)
                    return
                }
                // If the asset cannot be opened, code 100 is reported and the state is left
                // unchanged.
                val audioFileDescriptor = try {
                    appContext.assets.openFd(fullAssetPath.withoutAssetPrefix())
                } catch (e: IOException) {
                    onAudioReady?.invoke(100)
                    return
                }
                alterState(PreparingState(MediaPlayerStreaming::class.java, AudioStreamingSource.FileDescriptorAudioSource(audioFileDescriptor)))
            }

        }
    }

    /**
     * A null argument keeps the callback set by load. Only PreparingState and PauseState act on
     * play; every other state ignores it.
     */
    fun play(playbackFinishCallback: ((Int) -> Unit)?) {
        if (playbackFinishCallback != null) {
            onAudioPlaybackFinish = playbackFinishCallback
        }
        state.play()
    }

    fun pause() = state.pause()

    fun stop() = state.stop()

    fun onSystemPause() = state.onSystemPause()

    fun onSystemResume() = state.onSystemResume()

    /**
     * The streaming is released before the switch, but the current state's onStateExit still runs
     * and cancels any download or progress job.
     */
    fun release(): Unit = run {
        audioStreaming?.release()
        audioStreaming = null
        alterState(NotInitializedState())
    }

    /**
     * Keeps the current instance when it is already of the requested class (isInstance is false
     * for null); otherwise it releases the old instance and creates a new one.
     */
    private fun <T : AudioStreaming> alterStreaming(streamingClass: Class<T>) {
        if (streamingClass.isInstance(audioStreaming)) {
            return // no need to change streaming instance
        }

        audioStreaming?.release()
        audioStreaming = AudioStreamingFactory.createStreaming(streamingClass)
    }

    /**
     * Used by the enter hooks so that a missing streaming instance triggers an assertion instead
     * of throwing inside alterState.
     */
    private fun ensureNonNullStreaming(onStreamingValid: (AudioStreaming) -> Unit) {
        val streaming = audioStreaming
        if (streaming != null) {
            onStreamingValid(streaming)
        } else {
            Assertions.fail("current streaming is null")
        }
    }

    /**
     * Every hook defaults to a no-op, so each state reacts only to the events it overrides and
     * silently drops the rest.
     */
    open class State {

        open fun onStateEntered() = Unit

        open fun play() = Unit

        open fun pause() = Unit

        open fun stop() = Unit

        open fun onSystemPause() = Unit

        open fun onSystemResume() = Unit

        open fun onErrorDuringStateAltering() = Unit

        open fun onStateExit() = Unit

    }

    private inner class NotInitializedState() : State()

    /**
     * Base state that defines exception policy during initialization phase
     */
    private open inner class BaseInitializationState() : State() {

        override fun onErrorDuringStateAltering() {
            onAudioReady?.invoke(100)
        }

    }

    /**
     * Base state that defines exception policy during playback process
     */
    private open inner class BasePlaybackState() : State() {

        override fun onErrorDuringStateAltering() {
            onAudioPlaybackFinish?.invoke(101)
        }

    }

    private inner class LoadingState(private val audioUrl: String) : BaseInitializationState() {

        private var loadingJob: Job? = null

        override fun onStateEntered() {
            // The download runs asynchronously. On success, the local file name goes to
            // onFileLoaded; on failure, the error code goes to onAudioReady and the player stays
            // in this state.
            loadingJob = NetworkCore.getAsFileAsync(
                url = audioUrl,
                onSuccess = { onFileLoaded(it) },
                onProgress = { _, _ -> },
                onFail = { error ->
                    onAudioReady?.invoke(error)
                }
            )
        }

        fun onFileLoaded(audioFileName: String) {
            // The choice depends on the requested URL, not the downloaded file name: a URL ending
            // in .bv uses BVPlayerStreaming, and any other URL uses MediaPlayerStreaming.
            val streamingClass = if (audioUrl.endsWith(".bv")) {
                BVPlayerStreaming::class.java
            } else {
                MediaPlayerStreaming::class.java
            }
            alterState(PreparingState(streamingClass, AudioStreamingSource.FileNameAudioSource(audioFileName)))
        }

        /**
         * Cancelling here stops an in-flight download when the player leaves this state, for
         * example on release.
         */
        override fun onStateExit() {
            loadingJob?.cancel()
            loadingJob = null
        }

    }

    private inner class PreparingState<T : AudioStreaming>(
        private val newStreamingType: Class<T>,
        val sourceToSet: AudioStreamingSource
    ) : BaseInitializationState() {

        override fun onStateEntered() {
            // use alterStreaming(), as requested streaming type may be really new
            alterStreaming(newStreamingType)
            // reset runs before setSource so that a reused instance drops its previous source.
            ensureNonNullStreaming { streaming ->
                streaming.reset()
                streaming.setSource(
                    source = sourceToSet,
                    onPrepared = { onAudioReady?.invoke(0) },
                    onPreparingError = {
                        onAudioReady?.invoke(it)
                    }
                )
            }

        }

        /**
         * Switches to PlayingState without checking whether onPrepared has fired yet.
         */
        override fun play() {
            // play right after preparing
            alterState(PlayingState())
        }

    }

    private inner class PlayingState() : BasePlaybackState() {

        private var progressWatchingJob: Job? = null

        override fun onStateEntered() {
            // At the natural end, 0 is reported and the player enters a stopping PauseState, so a
            // later play enters PlayingState again.
            ensureNonNullStreaming { streaming ->
                streaming.play(onStreamEnd = {
                    onAudioPlaybackFinish?.invoke(0)
                    alterState(PauseState(stopInsteadOfPause = true))
                })
            }

            // Each tick reads audioStreaming afresh and skips the tick while it is null or not
            // playing.
            progressWatchingJob = launchInfiniteFlowLoop(onAudioProgressIntervalMs ?: 100) {
                val streaming = audioStreaming ?: return@launchInfiniteFlowLoop
                try {
                    if (streaming.isPlaying) {
                        val currentMs = streaming.position
                        val totalMs = streaming.duration
                        // The callbacks run on the main thread; position and duration are narrowed
                        // to Int for onAudioProgress.
                        withContext(Dispatchers.Main) {
                            // for interested clients: a following animation plays on the main thread
                            onLottieAnimationCallback?.onTick(currentMs)
                            onAudioProgress?.invoke(currentMs.toInt(), totalMs.toInt())
                        }
                    }
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling the job in onStateExit ends the loop instead of
                    // being caught by the generic handler below.
                    throw e
                } catch (e: IllegalStateException) {
                    // streaming is no longer usable
                    withContext(Dispatchers.Main) {
                        // Entering PauseState also runs this state's onStateExit, which cancels
                        // this polling job.
                        alterState(PauseState(stopInsteadOfPause = true))
                    }
                } catch (e: Exception) {
                    Assertions.fail(e, "unhandled exception during audio progress watching")
                }
            }
        }

        override fun pause() {
            alterState(PauseState(stopInsteadOfPause = false))
        }

        override fun stop() {
            alterState(PauseState(stopInsteadOfPause = true))
        }

        /**
         * WaitSystemResumeState leaves only on onSystemResume, so play, pause and stop are ignored
         * until then.
         */
        override fun onSystemPause() {
            alterState(WaitSystemResumeState())
        }

        override fun onStateExit() {
            progressWatchingJob?.cancel()
            progressWatchingJob = null
        }

    }

    /**
     * stop and natural end pass true, and user pause passes false; play from either case enters a
     * new PlayingState, which calls streaming.play again.
     */
    private inner class PauseState(val stopInsteadOfPause: Boolean = false) : BasePlaybackState() {

        override fun onStateEntered() {
            ensureNonNullStreaming { streaming ->
                if (stopInsteadOfPause) {
                    streaming.stop()
                } else {
                    streaming.pause()
                }
            }
        }

        override fun play() {
            alterState(PlayingState())
        }

    }

    private inner class WaitSystemResumeState() : BasePlaybackState() {

        override fun onStateEntered() {
            ensureNonNullStreaming { streaming ->
                streaming.pause()
            }
        }

        override fun onSystemResume() {
            alterState(PlayingState())
        }

    }

    /**
     * Exit-hook errors go to the old state's policy. Because state is replaced first, enter-hook
     * errors go to the new state's policy, and the new state stays installed even when its hook
     * throws.
     */
    private fun alterState(newState: State) {
        try {
            state.onStateExit()
        } catch (e: Exception) {
            state.onErrorDuringStateAltering()
        }

        state = newState
        try {
            newState.onStateEntered()
        } catch (e: Exception) {
            state.onErrorDuringStateAltering()
        }
    }

}
