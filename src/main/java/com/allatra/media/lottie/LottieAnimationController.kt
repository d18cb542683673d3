/*
 * Plays a Lottie view frame by frame from a list of time frames. Ticks switch to the frame whose
 * time window holds the tick. An end listener chains to the next frame when a frame has no end
 * time.
 */
package com.allatra.media.lottie

import android.animation.ValueAnimator

import com.allatra.media.dto.LottiePredicatesDTO
import com.allatra.media.dto.TimeFrameDTO
import com.allatra.ui.UICore
import com.allatra.ui.animation.AnimatorFinishListener
import com.allatra.ui.screenmanager.ScreenManager
import com.allatra.ui.views.lottie.LottieView

import java.lang.ref.WeakReference

class LottieAnimationController(val dto: LottiePredicatesDTO) {

    // Time frame of the animation currently playing.
    private var current: TimeFrameDTO? = null

    /**
     * Resolved on first start through the screen's view registry; once the view is collected,
     * starting does nothing.
     */
    private val viewRef by lazy {
        val rootView = (UICore.screenManagerObserver.value as ScreenManager).getScreen(dto.screenId)!!
        val lottieView = rootView.registry[dto.lottieViewId] as LottieView
        WeakReference(lottieView)
    }

    private val finishListener = AnimatorFinishListener { onAnimationEnd() }

    fun onTick(time: Long) {
        // Reselects when no frame is active or the tick leaves [t0, t1); a null start counts as 0
        // and a null end never expires.
        if (current == null || time < current!!.t[0] ?: 0 || time >= current!!.t[1] ?: Int.MAX_VALUE) {
            if (current == null) {
                current = dto.animMap[0]
            } else {
                // Falls back to the frame after the current one; if none exists, it returns with
                // nothing restarted.
                current = dto.animMap.firstOrNull { time >= it.t[0] ?: 0 && time < it.t[1] ?: Int.MAX_VALUE }
                    ?: getNextAnimation() ?: return
            }
            startAnimation()
        }
    }

    /**
     * If the current frame is not in the list, the index becomes 0, giving the first frame.
     */
    private fun getNextAnimation() = dto.animMap.getOrNull(dto.animMap.indexOf(current) + 1)

    private fun startAnimation() {
        viewRef.get()?.run {
            setMinAndMaxFrame(current!!.f[0].toInt(), current!!.f[1].toInt())
            repeatCount = if (current!!.loop) {
                ValueAnimator.INFINITE
            } else {
                0
            }
            // A frame with no end time is never left by ticks, so its finish triggers the next
            // frame.
            if (current!!.t[1] == null) {
                addAnimatorListener(finishListener)
            }
            playAnimation()
        }
    }

    private fun onAnimationEnd() {
        viewRef.get()?.removeAnimatorListener(finishListener)
        current = getNextAnimation() ?: return
        startAnimation()
    }
}
