/*
 * String keys naming transition styles, matched against arrive and leave values by the when
 * branches in TransitionUtils.
 */
package com.allatra.lifecycle.transitions

const val TransitionTypeUndefined = ""

/**
 * The only key that isHidingTransition treats as non-hiding.
 */
const val TransitionTypeNone = "none"

const val TransitionTypeInstant = "instant"

const val TransitionTypeSilent = "silent"

const val TransitionTypeFade = "fade"

const val TransitionTypeSlideBottom = "slideBottom"

const val TransitionTypeSlideTop = "slideTop"

const val TransitionTypeSlideLeft = "slideLeft"

const val TransitionTypeSlideRight = "slideRight"
