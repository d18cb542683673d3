/*
 * The two kinds of source a player accepts: an asset file descriptor or a file path.
 */
package com.allatra.media.audio

import android.content.res.AssetFileDescriptor

sealed class AudioStreamingSource {
    class FileDescriptorAudioSource(val assetFd: AssetFileDescriptor) : AudioStreamingSource()

    class FileNameAudioSource(val fileName: String) : AudioStreamingSource()
}
