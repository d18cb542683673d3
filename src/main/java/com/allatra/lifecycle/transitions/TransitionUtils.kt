/*
 * Turns arrive and leave transition keys into pairs of animator resource IDs, where index 0 holds
 * an incoming (_in) animator and index 1 an outgoing (_out) animator. getEntranceTransitions
 * serves forward navigation and getLeaveTransitions mirrors it for going back, so a view exits the
 * way it came in.
 */
package com.allatra.lifecycle.transitions

import com.allatra.lifecycle.R

/**
 * Forward case: arrive picks the incoming animator and leave the outgoing one. Null or unknown
 * keys fall back to right_slide_in and left_slide_out.
 */
fun getEntranceTransitions(arrive: String?, leave: String?): IntArray {
    val res = IntArray(2)
    res[0] = when (arrive) {
        TransitionTypeFade -> R.animator.fade_in
        TransitionTypeSilent -> R.animator.silent_in
        TransitionTypeNone -> R.animator.none
        TransitionTypeInstant -> R.animator.fast_fade_in
        TransitionTypeSlideBottom -> R.animator.bottom_slide_in
        TransitionTypeSlideTop -> R.animator.top_slide_in
        TransitionTypeSlideLeft -> R.animator.left_slide_in
        else -> R.animator.right_slide_in
    }
    res[1] = when (leave) {
        TransitionTypeFade -> R.animator.fade_out
        TransitionTypeSilent -> R.animator.silent_out
        TransitionTypeNone -> R.animator.none
        TransitionTypeInstant -> R.animator.fast_fade_out
        // Leave slides use the opposite edge; for example, slideBottom gives top_slide_out.
        TransitionTypeSlideBottom -> R.animator.top_slide_out
        TransitionTypeSlideTop -> R.animator.bottom_slide_out
        TransitionTypeSlideLeft -> R.animator.right_slide_out
        else -> R.animator.left_slide_out
    }
    return res
}

/**
 * Reverse of getEntranceTransitions: leave picks the incoming animator and arrive the outgoing
 * one. With arrive slideBottom, the view that entered with bottom_slide_in now exits with
 * bottom_slide_out.
 */
fun getLeaveTransitions(arrive: String?, leave: String?): IntArray {
    val res = IntArray(2)
    res[0] = when (leave) {
        TransitionTypeFade -> R.animator.fade_in
        TransitionTypeSilent -> R.animator.silent_in
        TransitionTypeNone -> R.animator.none
        TransitionTypeInstant -> R.animator.fast_fade_in
        // Mirrors the entrance edge; for example, slideBottom gives top_slide_in, undoing the
        // top_slide_out played on entrance.
        TransitionTypeSlideBottom -> R.animator.top_slide_in
        TransitionTypeSlideTop -> R.animator.bottom_slide_in
        TransitionTypeSlideLeft -> R.animator.right_slide_in
        else -> R.animator.left_slide_in
    }
    res[1] = when (arrive) {
        TransitionTypeFade -> R.animator.fade_out
        TransitionTypeSilent -> R.animator.silent_out
        TransitionTypeNone -> R.animator.none
        TransitionTypeInstant -> R.animator.fast_fade_out
        TransitionTypeSlideBottom -> R.animator.bottom_slide_out
        TransitionTypeSlideTop -> R.animator.top_slide_out
        TransitionTypeSlideLeft -> R.animator.left_slide_out
        else -> R.animator.right_slide_out
    }
    return res
}

/**
 * Returns false only for none; every other string, unknown ones included, counts as hiding.
 */
fun isHidingTransition(transition: String) = transition != TransitionTypeNone
