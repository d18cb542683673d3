/*
 * Launches a coroutine that runs the action right away, then again after each interval, until the
 * returned Job is cancelled.
 */
package com.allatra.media

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

fun launchInfiniteFlowLoop(
        interval: Long,
        scope: CoroutineScope = GlobalScope,
        action: suspend (value: Unit) -> Unit) = flow {
    emit(Unit)
    while (true) {
        // The wait starts only after the previous action finishes, so runs are spaced by the
        // interval plus the action's own time.
        delay(interval)
        emit(Unit)
    }
}.onEach(action).launchIn(scope)
