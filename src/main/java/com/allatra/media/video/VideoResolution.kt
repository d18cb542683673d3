/*
 * Holds a video's pixel size, read from a frame that MediaMetadataRetriever decodes from a local
 * file.
 */
package com.allatra.media.video

import android.media.MediaMetadataRetriever

data class VideoResolution(val width: Float, val height: Float) {

    companion object {

        fun retrieveVideoResolutionFromFile(videoPath: String): VideoResolution {
            with(MediaMetadataRetriever()) {
                try {
                    // Exceptions from setDataSource are not caught here; they propagate once the
                    // finally block has released the retriever.
                    setDataSource(videoPath)
                    frameAtTime.let { bitmap ->
                        val width = bitmap?.width ?: 0
                        val height = bitmap?.height ?: 0

                        // A null frame or a zero dimension yields 640x480, so callers never get a
                        // zero height to divide by.
                        return if (width == 0 || height == 0) { // fallback
                            VideoResolution(640f, 480f);
                        } else {
                            VideoResolution(width.toFloat(), height.toFloat())
                        }
                    }
                } finally {
                    // The retriever holds native resources until it is released.
                    release()
                }
            }
        }

    }
}
