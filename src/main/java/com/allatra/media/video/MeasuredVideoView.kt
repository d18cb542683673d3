package com.allatra.media.video

import android.content.Context
import android.widget.VideoView

/**
 * A VideoView that fills exactly the size its layout params give, instead of keeping the video's
 * aspect ratio itself.
 */
class MeasuredVideoView(context: Context) : VideoView(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
    }
}
