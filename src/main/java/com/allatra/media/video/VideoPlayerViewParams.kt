/*
 * Turns a video box, given as left, top, width and height in pixels, into layout params for a
 * child view, sized and placed by display mode. toLayoutParams builds params through
 * PercentParamsFactory and applies the default size. It then applies one mode-specific helper, and
 * each helper writes pixel DimensionUnit values into the node returned by percent(). fromDTO
 * copies the same six fields from a CreateVideoDTO.
 */
package com.allatra.media.video

import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.allatra.media.dto.CreateVideoDTO
import com.allatra.ui.views.percent.PercentParams
import com.allatra.ui.views.percent.PercentParamsFactory
import com.allatra.ui.views.percent.PercentParamsNode
import com.allatra.ui.views.view.DimensionUnit

class VideoPlayerViewParams(val left: Float,
                            val top: Float,
                            val width: Float,
                            val height: Float,
                            val zOrder: Int,
                            val displayMode: DisplayMode?) {

    /**
     * The resolution provider is invoked only in Pad mode, so other modes never need the video's
     * resolution. The final cast assumes the factory returns a ViewGroup.LayoutParams; if it does
     * not, the cast throws ClassCastException.
     */
    fun toLayoutParams(parent: ViewGroup,
                       child: View,
                       resolutionProvider: () -> VideoResolution): ViewGroup.LayoutParams {
        val params = PercentParamsFactory.create(parent, child)

        // Default size first; the display mode may override it.
        params.applyDefaultPercentParams()

        // A null or unlisted displayMode falls to the else branch, which places the view by its
        // left and top margins alone.
        when (displayMode) {
            DisplayMode.CenterHorizontal -> params.applyCenterHorizontalParams()
            DisplayMode.CenterVertical -> params.applyCenterVerticalParams()
            DisplayMode.Pad -> params.applyPadParams(resolutionProvider.invoke())
            else -> params.applyUnknownDisplayModeParams()
        }

        return params as ViewGroup.LayoutParams
    }

    private fun PercentParams.applyDefaultPercentParams(): PercentParamsNode {
        val node = percent()
        node.percent_width = DimensionUnit(width, "px")
        node.percent_height = DimensionUnit(height, "px")
        return node
    }

    /**
     * Keeps the left offset but drops the top one, leaving vertical placement to CENTER_VERTICAL
     * gravity.
     */
    private fun PercentParams.applyCenterVerticalParams(): PercentParamsNode {
        val node = percent()
        node.margin_left = DimensionUnit(left, "px")
        node.gravity = Gravity.CENTER_VERTICAL
        return node
    }

    /**
     * Mirrors the vertical case: the top offset is kept, and horizontal placement comes from
     * gravity.
     */
    private fun PercentParams.applyCenterHorizontalParams(): PercentParamsNode {
        val node = percent()
        node.margin_top = DimensionUnit(top, "px")
        node.gravity = Gravity.CENTER_HORIZONTAL
        return node
    }

    /**
     * Fits the video inside the box while keeping its aspect ratio. Example: a 400x400 box at 0,0
     * with a 1920x1080 video gives a ratio of 1.78, which is greater than 1. Height becomes
     * 400*1080/1920 = 225, and the top margin becomes 0 + (400-225)/2 = 87.5.
     */
    private fun PercentParams.applyPadParams(resolution: VideoResolution): PercentParamsNode {
        val node = percent()
        val ratio = resolution.width.toDouble() / resolution.height

        // Video is wider than the box: fit width, center vertically.
        if (ratio > width.toDouble() / height) {
            val newHeight = width * resolution.height / resolution.width

            node.percent_height = DimensionUnit(newHeight, "px")
            node.percent_width = DimensionUnit(width, "px")

            node.margin_left = DimensionUnit(left, "px")
            node.margin_top = DimensionUnit(top + (height - newHeight) / 2, "px")
        }
        // Fit height, center horizontally.
        else {
            // Equal aspect ratios also land here: newWidth equals width and the left margin stays
            // at left. A 1080x1920 video in the same 400x400 box gets width 225 and left margin
            // 87.5.
            val newWidth = height * resolution.width / resolution.height

            node.percent_width = DimensionUnit(newWidth, "px")
            node.percent_height = DimensionUnit(height, "px")

            node.margin_left = DimensionUnit(left + (width - newWidth) / 2, "px")
            node.margin_top = DimensionUnit(top, "px")
        }
        return node
    }

    private fun PercentParams.applyUnknownDisplayModeParams(): PercentParamsNode {
        val node = percent()
        node.margin_top = DimensionUnit(top, "px")
        node.margin_left = DimensionUnit(left, "px")
        return node
    }

    companion object {
        fun fromDTO(dto: CreateVideoDTO): VideoPlayerViewParams {
            return VideoPlayerViewParams(
                    left = dto.left,
                    top = dto.top,
                    width = dto.width,
                    height = dto.height,
                    zOrder = dto.zOrder,
                    displayMode = dto.displayMode)
        }
    }
}
