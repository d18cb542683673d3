/*
 * Plays a downloaded video inside a given FrameLayout, driven by a small state machine. load
 * resolves the url against the execution context's base URL and enters a loading state that
 * fetches the file. On success, a ready state attaches the video view and prepares it, reporting
 * through the ready callback. Public playback calls are forwarded to the current state, which
 * either ignores them or switches state through alterState. Playing states run polling loops that
 * the state change cancels, and shutdown returns everything to the uninitialised state.
 */
package com.allatra.media.video

import android.media.MediaPlayer
import android.widget.FrameLayout
import com.allatra.commons.getAppContext
import com.allatra.commons.getExecutionContext
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.media.launchInfiniteFlowLoop
import com.allatra.network.NetworkCore
import kotlinx.coroutines.Job
import kotlin.math.ln
import java.net.URL

class VideoPlayer(private val container: FrameLayout,
                           private val viewParams: VideoPlayerViewParams) {
    /**
     * Created once and reused across loads; shutdown stops it but never replaces it.
     */
    private val videoView: MeasuredVideoView = MeasuredVideoView(getAppContext())
    /**
     * Set only by the prepared listener, so setVolume does nothing until a video has been
     * prepared.
     */
    private var viewMediaPlayer: MediaPlayer? = null

    private var onMediaReady: ((Int) -> Unit)? = null
    private var onMediaPlaybackEnd: ((Int) -> Unit)? = null
    private var onMediaProgress: ((Int, Int) -> Unit)? = null
    /**
     * Read when a PlayingState is entered, so a new interval from a later load applies from the
     * next play.
     */
    private var progressInterval = 1000L

    private var state: State = NotInitializedState()


    fun load(url: String? = null,
             mediaReady: ((Int) -> Unit)? = null,
             mediaPlaybackEnd: ((Int) -> Unit)? = null,
             mediaProgress: ((Int, Int) -> Unit)? = null,
             progressIntervalMs: Long = 1000L) {
        // A null url leaves the callbacks, interval and current state untouched.
        if (url == null) {
            Assertions.fail("url is null")
            return
        }

        onMediaReady = mediaReady
        onMediaPlaybackEnd = mediaPlaybackEnd
        onMediaProgress = mediaProgress
        progressInterval = progressIntervalMs

        // Whatever state was active exits first, so an earlier download is cancelled. A relative
        // url is resolved against the page's base URL, as the audio player does.
        alterState(LoadingState(URL(URL(getExecutionContext().getBaseUrl()), url).toString()))
    }

    fun setVolume(volume: Int) {
        // Out-of-range values are ignored rather than clamped.
        if (volume < 0 || volume > 100) return

        // logarithmic volume curve; full volume when there is no attenuation
        val attenuation = 100 - volume
        // For example, volume 90 gives attenuation 10 and 1 - ln10/ln100 = 0.5, and volume 0 gives
        // 0. Volume 99 gives ln 1 = 0, so it plays at full volume like 100.
        val leftVolume: Float = (1 - (if (attenuation > 0) ln(attenuation.toDouble()) else 0.0) / ln(100.0)).toFloat()
        viewMediaPlayer?.setVolume(leftVolume, leftVolume)
    }

    /**
     * A null callback keeps the one set by load, as the audio player's play does.
     */
    fun play(playbackFinishCallback: ((Int) -> Unit)? = null) {
        if (playbackFinishCallback != null) {
            onMediaPlaybackEnd = playbackFinishCallback
        }
        state.play()
    }

    fun playSeek(start: Int, end: Int, playbackFinishCallback: ((Int) -> Unit)? = null) {
        if (playbackFinishCallback != null) {
            onMediaPlaybackEnd = playbackFinishCallback
        }
        state.playSeek(start, end)
    }

    fun pause() {
        state.pause()
    }

    fun stop() {
        state.stop()
    }

    fun onSystemPause() {
        state.onSystemPause()
    }

    fun onSystemResume() {
        state.onSystemResume()
    }

    fun hide() {
        videoView.alpha = 0F
    }

    fun show() {
        videoView.alpha = 1F
    }

    /**
     * release also detaches the view from the container, while destroy leaves it attached.
     */
    fun release() {
        shutdown(true)
    }

    fun destroy() {
        shutdown(false)
    }

    fun shutdown(removeFromLayout: Boolean) {
        // Exiting the current state first cancels any download or polling job before the player
        // reference is cleared.
        alterState(NotInitializedState())
        viewMediaPlayer = null
        videoView.stopPlayback()
        if (removeFromLayout) {
            if (container.indexOfChild(videoView) != -1) {
                container.removeView(videoView)
            }
        }
    }

    /**
     * The old state's exit runs before the swap and the new state's entry after it, so entry code
     * already runs as the current state.
     */
    private fun alterState(newState: State) {
        state.drop()
        state = newState
        newState.init()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    private open class State {
        fun init() {
            onStateEntered()
        }

        protected open fun onStateEntered() {
            // do nothing by default
        }

        fun drop() {
            onStateExit()
        }

        protected open fun onStateExit() {
            // do nothing by default
        }

        open fun play() {
            // do nothing by default
        }

        open fun playSeek(start: Int, end: Int) {
            // do nothing by default
        }

        open fun pause() {
            // do nothing by default
        }

        open fun stop() {
            // do nothing by default
        }

        open fun onSystemPause() {
            // do nothing by default
        }

        open fun onSystemResume() {
            // do nothing by default
        }
    }

    /**
     * Play requests before a load report code 101 through the playback-end callback instead of
     * playing.
     */
    private inner class NotInitializedState : State() {
        override fun play() {
            onPlaybackError()
        }

        override fun playSeek(start: Int, end: Int) {
            onPlaybackError()
        }

        private fun onPlaybackError() {
            onMediaPlaybackEnd?.invoke(101)
        }
    }

    private inner class LoadingState(private val mediaUrl: String) : State() {
        private var downloadMediaJob: Job? = null

        override fun onStateEntered() {
            // A failed download reports its error code through the ready callback and stays in
            // this state, so play is ignored until another load.
            downloadMediaJob = NetworkCore.getAsFileAsync(
                    mediaUrl,
                    onSuccess = { videoPath ->
                        downloadMediaJob = null
                        onMediaDownloaded(videoPath)
                    },
                    onProgress = { _, _ -> },
                    onFail = { errorCode -> onMediaReady?.invoke(errorCode) }
            )
        }

        override fun onStateExit() {
            downloadMediaJob?.cancel()
        }

        /**
         * The state switch happens in the success callback, so the video path reaches ReadyState
         * only after the download completes.
         */
        private fun onMediaDownloaded(videoPath: String) {
            alterState(ReadyState(videoPath))
        }
    }

    private inner class ReadyState(private val videoPath: String) : State() {
        override fun onStateEntered() {
            layoutViewIfNeeded(videoPath)
            // One-time listener: rewinds to 0, keeps the MediaPlayer for setVolume and reports 0
            // as success.
            videoView.setOneTimeOnPreparedListener { mp ->
                mp.seekTo(0)
                viewMediaPlayer = mp
                onMediaReady?.invoke(0)
            }
            // Errors reuse the ready callback with the error code, and returning true marks them
            // as handled.
            videoView.setOnErrorListener { _, what, _ ->
                onMediaReady?.invoke(what)
                true
            }
            // The previous player is forgotten before the new path is set, so volume changes are
            // skipped until this video is prepared.
            viewMediaPlayer = null
            videoView.stopPlayback()
            videoView.setVideoPath(videoPath)
            videoView.requestFocus()
        }

        override fun play() {
            alterState(PlayingState())
        }

        override fun playSeek(start: Int, end: Int) {
            alterState(PlayingState(start, end))
        }

        private fun layoutViewIfNeeded(videoPath: String) {
            // The view is added only once; later loads reuse its existing placement. The
            // resolution is supplied as a lambda reading the downloaded file.
            if (videoView.parent == null) {
                with(viewParams) {
                    val targetLayoutParams = toLayoutParams(container, videoView) {
                        VideoResolution.retrieveVideoResolutionFromFile(videoPath)
                    }

                    // A zOrder of 0 or less puts the view behind existing children at index 0; a
                    // positive zOrder appends it and brings it to the front.
                    if (zOrder <= 0) {
                        container.addView(videoView, 0, targetLayoutParams)
                    } else {
                        container.addView(videoView, targetLayoutParams)
                        container.bringChildToFront(videoView)
                    }
                }
            }
        }
    }

    /**
     * A non-null end selects ranged playback watched by polling; otherwise the view's completion
     * listener ends playback.
     */
    private inner class PlayingState(private val start: Int? = null, val end: Int? = null) : State() {
        private var watchMediaEndJob: Job? = null
        private var watchMediaProgressJob: Job? = null

        override fun onStateEntered() {
            if (end != null) {
                // Without a start, the range plays from the current position.
                if (start != null) videoView.seekTo(start)
                // poll until the playback position reaches the requested end
                watchMediaEndJob = launchInfiniteFlowLoop(50L) {
                    try {
                        // Uses a 50 ms tolerance matching the poll period. With end 5000, a
                        // position of 4960 triggers the end.
                        if (videoView.isPlaying && Math.abs(videoView.currentPosition - end) <= 50) {
                            // The callback runs before the switch to StoppedState, which pauses
                            // the view.
                            onMediaPlaybackEnd?.invoke(0)
                            onMediaReachedEnd()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            } else {
                videoView.setOneTimeOnCompletionListener {
                    onMediaPlaybackEnd?.invoke(0)
                    onMediaReachedEnd()
                }
            }

            // Runs in both modes and reports position and duration only while playing. Exceptions
            // are printed and do not escape the loop body.
            watchMediaProgressJob = launchInfiniteFlowLoop(progressInterval) {
                try {
                    if (videoView.isPlaying) {
                        onMediaProgress?.invoke(videoView.currentPosition, videoView.duration)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Playback starts only after the end and progress watchers are in place.
            videoView.start()
        }

        override fun onStateExit() {
            watchMediaEndJob?.cancel()
            watchMediaProgressJob?.cancel()
        }

        /**
         * Re-entering playback without arguments drops any end bound from the current range.
         */
        override fun play() {
            alterState(PlayingState())
        }

        override fun playSeek(start: Int, end: Int) {
            alterState(PlayingState(start, end))
        }

        override fun pause() {
            alterState(PausedState())
        }

        override fun stop() {
            alterState(StoppedState())
        }

        /**
         * Keeps the end bound so resuming still watches the same end. The start is not kept, so
         * playback continues from the paused position.
         */
        override fun onSystemPause() {
            alterState(WaitSystemResumeState(end))
        }

        private fun onMediaReachedEnd() {
            alterState(StoppedState())
        }
    }

    /**
     * Play resumes from the paused position because PlayingState is created without a seek.
     */
    private inner class PausedState : State() {
        override fun onStateEntered() {
            videoView.pause()
        }

        override fun play() {
            alterState(PlayingState())
        }

        override fun playSeek(start: Int, end: Int) {
            alterState(PlayingState(start, end))
        }
    }

    /**
     * Only stop and system resume are handled here; play, playSeek and pause are ignored until the
     * system resumes.
     */
    private inner class WaitSystemResumeState(private val end: Int? = null) : State() {
        override fun onStateEntered() {
            videoView.pause()
        }

        override fun stop() {
            alterState(StoppedState())
        }

        override fun onSystemResume() {
            alterState(PlayingState(null, end))
        }
    }

    private inner class StoppedState : State() {
        override fun onStateEntered() {
            videoView.pause()
        }

        override fun play() {
            // Unlike PausedState, play after a stop rewinds to the beginning first.
            videoView.seekTo(0)
            alterState(PlayingState())
        }

        override fun playSeek(start: Int, end: Int) {
            alterState(PlayingState(start, end))
        }
    }
}
