/*
 * Keeps the app's audio and video players in two registries keyed by player id, and sends each
 * media command to the player stored under the caller's id. Players are added by createPlayer and
 * configured by loadPlayer. After that they are driven by the play, pause, seek, stop and release
 * calls, and a command for an id missing from the matching registry is silently ignored. Lifecycle
 * events from FlowCore pause, resume or release all players at once and set the shared
 * isGlobalPaused flag. Video players need videoLayout to be set when they are created.
 */
@file:JvmName("MediaCoreKt")
@file:JvmMultifileClass

package com.allatra.media

import android.util.SparseArray
import android.widget.FrameLayout
import com.allatra.commons.flow.FlowCore
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.media.audio.AudioPlayer
import com.allatra.media.dto.BaseMediaDTO
import com.allatra.media.dto.CreateAudioDTO
import com.allatra.media.dto.CreateDTO
import com.allatra.media.dto.CreateVideoDTO
import com.allatra.media.dto.LoadAudioDTO
import com.allatra.media.dto.LoadDTO
import com.allatra.media.dto.LoadVideoDTO
import com.allatra.media.dto.SeekDTO
import com.allatra.media.dto.SetVolumeDTO
import com.allatra.media.lottie.LottieAnimationCallback
import com.allatra.media.video.VideoPlayer
import com.allatra.media.video.VideoPlayerViewParams
import timber.log.Timber

/**
 * Type tags that getVideoPlayer and getAudioPlayer require to match; they equal the PlayerType
 * constant names that MediaParser uses as JSON tags.
 */
private const val PLAYER_VIDEO = "VideoPlayer"
private const val PLAYER_AUDIO = "AudioPlayer"

object MediaCore {

    /**
     * Keyed by the id the caller chooses; because audio and video are stored separately, the same
     * id can exist in both maps at once.
     */
    private val audioPlayerMap = SparseArray<AudioPlayer>()
    private val videoPlayerMap = SparseArray<VideoPlayer>()
    /**
     * Parent view for new video players; it must be non-null when createPlayer receives a
     * CreateVideoDTO, or the !! throws.
     */
    var videoLayout: FrameLayout? = null

    /**
     * When true, going to the background releases all audio instead of pausing it, and returning
     * skips resumeAllAudio, since no audio players remain.
     */
    var stopSoundsOnPause: Boolean = false
    /**
     * Set true by pauseAllAudio or pauseAllVideo and false by their resume counterparts.
     */
    var isGlobalPaused: Boolean = false

    /**
     * Runs once, on the first access to MediaCore, so the lifecycle listeners exist only after
     * some code touches this object.
     */
    init {
        // Follow app lifecycle: resume/pause all players and release everything on close
        FlowCore.addListener("onResume") {
            resumeAllVideo()
            if (!stopSoundsOnPause) resumeAllAudio()
            false
        }
        FlowCore.addListener("onPause") {
            pauseAllVideo()
            // Releasing also clears audioPlayerMap, so audio players must be created again after
            // the app returns.
            if (stopSoundsOnPause) releaseAllAudio() else pauseAllAudio()
            false
        }
        FlowCore.addListener("onWillClose") {
            releaseAllAudio()
            releaseAllVideo()
            false
        }
    }

    /**
     * Storing under an id that already exists replaces the previous player in the map without
     * releasing it. The init callback receives 0 right after the player is stored, and an unknown
     * DTO subtype fails the assertion instead.
     */
    fun createPlayer(playerId: Int, createDTO: CreateDTO, mediaInitCallback: ((state: Int) -> Unit)?) {
        when (createDTO) {
            is CreateAudioDTO -> {
                val player = AudioPlayer()
                audioPlayerMap.put(playerId, player)
                mediaInitCallback?.invoke(0)
            }
            is CreateVideoDTO -> {
                val viewParams = VideoPlayerViewParams.fromDTO(createDTO)
                val player = VideoPlayer(videoLayout!!, viewParams)
                videoPlayerMap.put(playerId, player)
                mediaInitCallback?.invoke(0)
            }
            else -> Assertions.fail("Unknown type $createDTO!")
        }
    }

    /**
     * The player is looked up by the DTO's type, so a load for an id missing from that registry
     * only logs a warning and wires none of the callbacks. Audio gets a LottieAnimationCallback
     * only when lottieAnimationData is present.
     */
    fun loadPlayer(
        playerId: Int,
        loadDTO: LoadDTO,
        mediaReadyCallback: (state: Int) -> Unit,
        mediaPlaybackFinishCallback: (state: Int) -> Unit,
        mediaProgressCallback: (id: Int, progress: Int) -> Unit
    ) {
        when (loadDTO) {
            is LoadAudioDTO -> getAudioPlayer(PLAYER_AUDIO, playerId)?.let {
                it.load(
                    unsafeUrlString = loadDTO.url,
                    progressIntervalMs = loadDTO.progressIntervalMs,
                    audioReadyCallback = mediaReadyCallback,
                    audioPlaybackEndCallback = mediaPlaybackFinishCallback,
                    audioProgressCallback = mediaProgressCallback,
                    lottieAnimationCallback = loadDTO.lottieAnimationData?.let { LottieAnimationCallback(it) }
                )
            }
            is LoadVideoDTO -> getVideoPlayer(PLAYER_VIDEO, playerId)?.let {
                it.load(
                    url = loadDTO.url,
                    mediaReady = mediaReadyCallback,
                    mediaPlaybackEnd = mediaPlaybackFinishCallback,
                    mediaProgress = mediaProgressCallback,
                    progressIntervalMs = loadDTO.progressIntervalMs ?: 1000L
                )
            }
            else -> Assertions.fail("Unknown type $loadDTO!")
        }
    }

    fun playVideo(dto: BaseMediaDTO, finishCallback: ((Int) -> Unit)? = null) {
        // The indexOfKey check avoids calling play on the null that SparseArray returns for an
        // absent id.
        if (videoPlayerMap.indexOfKey(dto.playerId) >= 0) videoPlayerMap[dto.playerId].play(finishCallback)
    }

    fun playAudio(dto: BaseMediaDTO, finishCallback: ((Int) -> Unit)? = null) {
        if (audioPlayerMap.indexOfKey(dto.playerId) >= 0) audioPlayerMap[dto.playerId].play(finishCallback)
    }

    /**
     * Only video players are looked up here, so a volume request for an id that exists only as
     * audio does nothing.
     */
    fun setVolume(dto: SetVolumeDTO) {
        if (videoPlayerMap.indexOfKey(dto.playerId) >= 0) {
            videoPlayerMap[dto.playerId].setVolume(dto.volume)
        }
    }

    fun pauseVideo(dto: BaseMediaDTO) {
        if (videoPlayerMap.indexOfKey(dto.playerId) >= 0) videoPlayerMap[dto.playerId].pause()
    }

    fun pauseAudio(dto: BaseMediaDTO) {
        if (audioPlayerMap.indexOfKey(dto.playerId) >= 0) audioPlayerMap[dto.playerId].pause()
    }

    fun hideVideo(dto: BaseMediaDTO) {
        if (videoPlayerMap.indexOfKey(dto.playerId) >= 0) videoPlayerMap[dto.playerId].hide()
    }

    fun unhideVideo(dto: BaseMediaDTO) {
        if (videoPlayerMap.indexOfKey(dto.playerId) >= 0) videoPlayerMap[dto.playerId].show()
    }

    fun playSeek(dto: SeekDTO, finishCallback: ((Int) -> Unit)? = null) {
        if (videoPlayerMap.indexOfKey(dto.playerId) >= 0) {
            // Volume is applied before playSeek, so the chosen range plays at the requested level.
            videoPlayerMap[dto.playerId].setVolume(dto.volume)
            videoPlayerMap[dto.playerId].playSeek(start = dto.start, end = dto.end, playbackFinishCallback = finishCallback)
        }
    }

    fun stopVideo(dto: BaseMediaDTO) {
        if (videoPlayerMap.indexOfKey(dto.playerId) >= 0) videoPlayerMap[dto.playerId].stop()
    }

    fun stopAudio(dto: BaseMediaDTO) {
        if (audioPlayerMap.indexOfKey(dto.playerId) >= 0) audioPlayerMap[dto.playerId].stop()
    }

    fun releaseVideo(dto: BaseMediaDTO) {
        // Only video release asserts the main thread; releaseAudio has no such check.
        Assertions.assertMainThread()
        if (videoPlayerMap.indexOfKey(dto.playerId) >= 0) {
            videoPlayerMap[dto.playerId].release()
            // Removing the entry after release frees the id for a new createPlayer call.
            videoPlayerMap.remove(dto.playerId)
        }
    }

    fun releaseAudio(dto: BaseMediaDTO) {
        if (audioPlayerMap.indexOfKey(dto.playerId) >= 0) {
            audioPlayerMap[dto.playerId].release()
            audioPlayerMap.remove(dto.playerId)
        }
    }

    fun pauseAllAudio() {
        // Set before the loop, so the flag reads true even when no audio players exist.
        isGlobalPaused = true
        for (i in 0 until audioPlayerMap.size()) {
            val key: Int = audioPlayerMap.keyAt(i)
            val audioPlayer = audioPlayerMap[key]
            audioPlayer.onSystemPause()
        }
    }

    fun resumeAllAudio() {
        isGlobalPaused = false
        for (i in 0 until audioPlayerMap.size()) {
            val key: Int = audioPlayerMap.keyAt(i)
            val audioPlayer = audioPlayerMap[key]
            audioPlayer.onSystemResume()
        }
    }

    /**
     * Stops each player but keeps it registered, and leaves isGlobalPaused unchanged.
     */
    fun stopAllAudio() {
        for (i in 0 until audioPlayerMap.size()) {
            val key: Int = audioPlayerMap.keyAt(i)
            val audioPlayer = audioPlayerMap[key]
            audioPlayer.stop()
        }
    }

    fun releaseAllAudio() {
        for (i in 0 until audioPlayerMap.size()) {
            val key: Int = audioPlayerMap.keyAt(i)
            val audioPlayer = audioPlayerMap[key]
            audioPlayer.release()
        }
        // The map is cleared after the loop instead of removing entries inside it, so the indices
        // passed to keyAt stay valid for the whole iteration.
        audioPlayerMap.clear()
    }

    fun pauseAllVideo() {
        isGlobalPaused = true
        for (i in 0 until videoPlayerMap.size()) {
            val key: Int = videoPlayerMap.keyAt(i)
            val videoPlayer = videoPlayerMap[key]
            videoPlayer.onSystemPause()
        }
    }

    fun resumeAllVideo() {
        isGlobalPaused = false
        for (i in 0 until videoPlayerMap.size()) {
            val key: Int = videoPlayerMap.keyAt(i)
            val videoPlayer = videoPlayerMap[key]
            videoPlayer.onSystemResume()
        }
    }

    fun releaseAllVideo() {
        for (i in 0 until videoPlayerMap.size()) {
            val key: Int = videoPlayerMap.keyAt(i)
            val videoPlayer = videoPlayerMap[key]
            // Each video player is destroyed, not released as in releaseVideo, and then the whole
            // registry is emptied.
            videoPlayer.destroy()
        }
        videoPlayerMap.clear()
    }

    fun getVideoPlayer(playerType: String, playerId: Int): VideoPlayer? {
        // Both the id and the type tag must match; passing PLAYER_AUDIO here returns null and logs
        // a warning, even for a registered video id.
        return if (videoPlayerMap.indexOfKey(playerId) >= 0
            && playerType == PLAYER_VIDEO
        ) videoPlayerMap[playerId] else {
            Timber.tag("MediaCore").w("video player not found id: %s type: %s", playerId, playerType)
            null
        }
    }

    fun getAudioPlayer(playerType: String, playerId: Int): AudioPlayer? {
        return if (audioPlayerMap.indexOfKey(playerId) >= 0
            && playerType == PLAYER_AUDIO
        ) audioPlayerMap[playerId] else {
            Timber.tag("MediaCore").w("audio player not found id: %s type: %s", playerId, playerType)
            null
        }
    }
}
