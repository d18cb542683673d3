/*
 * Picks a new player instance for a requested AudioStreaming class.
 */
package com.allatra.media.audio

import com.allatra.commons.utils.assertions.Assertions

class AudioStreamingFactory {
    class Type<T : AudioStreaming>(val clazz: Class<T>)

    companion object {
        fun <T : AudioStreaming> createStreaming(clazz: Class<T>): AudioStreaming {
            return when {
                // isAssignableFrom also matches supertypes, so passing AudioStreaming::class.java
                // takes this branch and returns a BVPlayerStreaming.
                clazz.isAssignableFrom(BVPlayerStreaming::class.java) -> BVPlayerStreaming()
                clazz.isAssignableFrom(MediaPlayerStreaming::class.java) -> MediaPlayerStreaming()
                else -> {
                    Assertions.fail("Unknown audio streaming type $clazz")
                    // If Assertions.fail returns, the caller still gets a MediaPlayerStreaming.
                    MediaPlayerStreaming()
                }
            }
        }
    }
}
