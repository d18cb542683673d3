/*
 * Exposes media player control to JavaScript in a WebView. Each @JavascriptInterface method takes
 * a raw JSON string, parses it into a media DTO and hands it to MediaCore, with event callbacks
 * built by MediaCallbacks. Most methods return at once with a Job launched in GlobalScope under
 * defaultExceptionHandler, built from the same JSON. Player creation, loading, hiding and video
 * release run on Dispatchers.Main, and most other work runs on Dispatchers.IO. One shared counter
 * supplies player ids to both createPlayer and loadPlayer, and playerType picks the audio or video
 * path for play, pause, stop and release.
 */
package com.allatra.media

import android.webkit.JavascriptInterface

import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.bridge.dto.ErrorDTO
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.media.dto.BaseMediaDTO
import com.allatra.media.dto.CreateDTO
import com.allatra.media.dto.LoadDTO
import com.allatra.media.dto.SeekDTO
import com.allatra.media.dto.SetVolumeDTO

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import timber.log.Timber

object MediaBridge: Bridge {
    /**
     * Last id handed out. It starts at 0 and changes only through nextPlayerId, so ids run 1, 2, 3
     * across both creating paths and are never reused while the process lives.
     */
    private var playerId = 0

    /**
     * Locks the MediaBridge object, so bridge threads and the Main coroutine in loadPlayer never
     * get the same id when they ask at once.
     */
    @Synchronized
    private fun nextPlayerId(): Int = ++playerId

    /**
     * 1. Create player
     * 2. If [LoadDTO] is not empty, then load player
     */
    @JavascriptInterface
    fun createPlayer(rawJson: String): Int {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        // This parse runs on the calling thread with no exception handler around it. Malformed
        // JSON therefore throws back to the page before any id is taken.
        val createDTO = MediaParser.fromJson<CreateDTO>(rawJson)
        // The id is taken on the calling thread, so the page gets it back before the player
        // exists. On a fresh start the first call returns 1.
        // Keep the id of this call, the counter may move on before the coroutine runs
        val newPlayerId = nextPlayerId()
        // Unlike the other launches, this one has no defaultExceptionHandler.
        GlobalScope.launch(Dispatchers.Main) {
            MediaCore.createPlayer(
                newPlayerId,
                createDTO,
                MediaCallbacks.createMediaInitCallback(createDTO, newPlayerId)
            )

            // The same JSON is read a second time as a LoadDTO. Loading runs in the same coroutine
            // right after createPlayer, so the player with this id already exists. With an empty
            // LoadDTO the player is only created.
            val loadDTO = MediaParser.fromJson<LoadDTO>(rawJson)
            if (loadDTO.isNotEmpty()) {
                MediaCore.loadPlayer(
                    newPlayerId,
                    loadDTO,
                    MediaCallbacks.createMediaReadyCallback(loadDTO),
                    MediaCallbacks.createMediaPlaybackFinishCallback(loadDTO),
                    MediaCallbacks.createMediaProgressCallback(loadDTO)
                )
            }
        }

        return newPlayerId
    }

    /**
     * 1. if [LoadDTO.playerId] is negative, then create player
     * 2. Then load player
     */
    @JavascriptInterface
    fun loadPlayer(rawJson: String): Job =
        GlobalScope.launch(
            context = Dispatchers.IO + defaultExceptionHandler(rawJson)
        ) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            // Parsing inside the IO coroutine sends a parse failure to defaultExceptionHandler
            // instead of back to the page.
            val loadDTO = MediaParser.fromJson<LoadDTO>(rawJson)

            // Creation and loading share one Main coroutine, so a newly created player is always
            // made before it is loaded.
            GlobalScope.launch(Dispatchers.Main) {
                // Example: playerId 2 loads player 2. With playerId -1 and the counter at 3,
                // player 4 is created from the same JSON and then loaded.
                val playerId = if (loadDTO.playerId >= 0) {
                    loadDTO.playerId
                } else {
                    val newId = nextPlayerId()
                    val createDTO = MediaParser.fromJson<CreateDTO>(rawJson)
                    MediaCore.createPlayer(
                        newId,
                        createDTO,
                        MediaCallbacks.createMediaInitCallback(createDTO, newId)
                    )

                    newId
                }

                MediaCore.loadPlayer(
                    playerId,
                    loadDTO,
                    MediaCallbacks.createMediaReadyCallback(loadDTO),
                    MediaCallbacks.createMediaPlaybackFinishCallback(loadDTO),
                    MediaCallbacks.createMediaProgressCallback(loadDTO)
                )
            }
        }

    /**
     * Hiding and unhiding run on Main, and their DTO comes from CommonJSONParser rather than
     * MediaParser.
     */
    @JavascriptInterface
    fun hide(rawJson: String): Job =
            GlobalScope.launch(
                    context = Dispatchers.Main + defaultExceptionHandler(rawJson)
            ) {
                Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
                val dto = CommonJSONParser.fromJson<BaseMediaDTO>(rawJson)
                MediaCore.hideVideo(dto)
            }

    @JavascriptInterface
    fun unhide(rawJson: String): Job =
            GlobalScope.launch(
                    context = Dispatchers.Main + defaultExceptionHandler(rawJson)
            ) {
                Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
                val dto = CommonJSONParser.fromJson<BaseMediaDTO>(rawJson)
                MediaCore.unhideVideo(dto)
            }

    /**
     * This and the next two global audio calls run directly on the calling thread, with no JSON,
     * logging, coroutine or exception handler.
     */
    @JavascriptInterface
    fun pauseAllAudio() {
        MediaCore.pauseAllAudio()
    }

    @JavascriptInterface
    fun resumeAllAudio() {
        MediaCore.resumeAllAudio()
    }

    @JavascriptInterface
    fun stopAllAudio() {
        MediaCore.stopAllAudio()
    }

    @JavascriptInterface
    fun play(rawJson: String): Job =
        GlobalScope.launch(
            context = Dispatchers.IO + defaultExceptionHandler(rawJson)
        ) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val dto = CommonJSONParser.fromJson<BaseMediaDTO>(rawJson)

            // The match is exact. Only the strings "AudioPlayer" and "VideoPlayer" reach
            // MediaCore, so any other spelling or case falls to the else branch.
            when (dto.playerType) {
                "AudioPlayer" -> {
                    // When this check holds, MediaCore gets a lambda that wraps its argument in an
                    // ErrorDTO. It sends that to the callback and engine named in the DTO.
                    // Otherwise playAudio is called without a lambda.
                    if (with(MediaCallbacks) { dto.requireOverriddenFlutterLogic() }) {
                        MediaCore.playAudio(dto) { error ->
                            EngineCore.invokeCallback(
                                CallbackDTO(dto.callback, dto.engineId),
                                ErrorDTO(error)
                            )
                        }
                    } else {
                        MediaCore.playAudio(dto)
                    }
                }
                "VideoPlayer" -> {
                    // A Dart caller hears the end through this call's callback, as for audio.
                    if (with(MediaCallbacks) { dto.requireOverriddenFlutterLogic() }) {
                        MediaCore.playVideo(dto) { error ->
                            EngineCore.invokeCallback(CallbackDTO(dto.callback, dto.engineId), ErrorDTO(error))
                        }
                    } else {
                        MediaCore.playVideo(dto)
                    }
                }
                else -> {
                    // This runs inside the coroutine, so anything it throws reaches the handler
                    // built from rawJson.
                    Assertions.fail("Unknown player type ${dto.playerType}!")
                }
            }
        }

    @JavascriptInterface
    fun setVolume(rawJson: String): Job =
        GlobalScope.launch(
            context = Dispatchers.IO + defaultExceptionHandler(rawJson)
        ) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            // Volume has no player type branch. The whole SetVolumeDTO goes straight to MediaCore.
            val dto = CommonJSONParser.fromJson<SetVolumeDTO>(rawJson)
            MediaCore.setVolume(dto)
        }

    @JavascriptInterface
    fun pause(rawJson: String): Job =
        GlobalScope.launch(
            context = Dispatchers.IO + defaultExceptionHandler(rawJson)
        ) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val dto = CommonJSONParser.fromJson<BaseMediaDTO>(rawJson)

            when (dto.playerType) {
                "AudioPlayer" -> MediaCore.pauseAudio(dto)
                "VideoPlayer" -> MediaCore.pauseVideo(dto)
                else -> Assertions.fail("Unknown player type ${dto.playerType}!")
            }
        }

    @JavascriptInterface
    fun playSeek(rawJson: String): Job =
        GlobalScope.launch(
            context = Dispatchers.IO + defaultExceptionHandler(rawJson)
        ) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val dto = CommonJSONParser.fromJson<SeekDTO>(rawJson)
            // A Dart caller hears the range's end through this call's callback, as for play.
            if (with(MediaCallbacks) { dto.requireOverriddenFlutterLogic() }) {
                // The error lambda matches the one built in play: the argument is wrapped in an
                // ErrorDTO and sent to the DTO's callback and engine.
                MediaCore.playSeek(dto) { error ->
                    EngineCore.invokeCallback(CallbackDTO(dto.callback, dto.engineId), ErrorDTO(error))
                }
            } else {
                MediaCore.playSeek(dto)
            }
        }

    @JavascriptInterface
    fun stop(rawJson: String): Job =
        GlobalScope.launch(
            context = Dispatchers.IO + defaultExceptionHandler(rawJson)
        ) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val dto = CommonJSONParser.fromJson<BaseMediaDTO>(rawJson)

            when (dto.playerType) {
                "AudioPlayer" -> MediaCore.stopAudio(dto)
                "VideoPlayer" -> MediaCore.stopVideo(dto)
                else -> Assertions.fail("Unknown player type ${dto.playerType}!")
            }
        }

    @JavascriptInterface
    fun release(rawJson: String): Job =
        GlobalScope.launch(
            context = Dispatchers.IO + defaultExceptionHandler(rawJson)
        ) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val dto = CommonJSONParser.fromJson<BaseMediaDTO>(rawJson)

            when (dto.playerType) {
                "AudioPlayer" -> {
                    // Audio is released on the IO coroutine itself.
                    MediaCore.releaseAudio(dto)
                }
                "VideoPlayer" -> {
                    // Video release is moved to Main, like hide and unhide. This inner launch does
                    // not carry the outer exception handler.
                    GlobalScope.launch(Dispatchers.Main) {
                        MediaCore.releaseVideo(dto)
                    }
                }
                else -> Assertions.fail("Unknown player type ${dto.playerType}!")
            }
        }

    /**
     * Returns "MediaLegacyBridge" rather than the object's own name. Any code that reads name()
     * sees this string.
     */
    override fun name(): String {
        return "MediaLegacyBridge"
    }
}
