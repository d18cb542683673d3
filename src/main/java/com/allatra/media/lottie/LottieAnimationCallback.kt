/*
 * Builds one controller per predicate and forwards each clock tick to all of them, so every mapped
 * Lottie view follows one shared time.
 */
package com.allatra.media.lottie

import com.allatra.media.dto.LottiePredicatesDTO

class LottieAnimationCallback(lottiePredicates: List<LottiePredicatesDTO>) {

    private val controllers: List<LottieAnimationController> = lottiePredicates.map { LottieAnimationController(it) }

    fun getControllers() = controllers

    fun onTick(currTime: Long) {
        controllers.forEach { it.onTick(currTime) }
    }
}
