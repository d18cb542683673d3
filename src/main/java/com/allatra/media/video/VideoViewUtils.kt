/*
 * Registers VideoView completion and prepared listeners that run the callback once and then
 * unregister themselves; crossinline is required because the callback runs inside a listener
 * lambda.
 */
package com.allatra.media.video

import android.media.MediaPlayer
import android.widget.VideoView

inline fun VideoView.setOneTimeOnCompletionListener(crossinline callback: (MediaPlayer) -> Unit) {
    setOnCompletionListener {
        callback.invoke(it)

        setOnCompletionListener(null)
    }
}

inline fun VideoView.setOneTimeOnPreparedListener(crossinline callback: (MediaPlayer) -> Unit) {
    setOnPreparedListener {
        callback.invoke(it)

        setOnPreparedListener(null)
    }
}
