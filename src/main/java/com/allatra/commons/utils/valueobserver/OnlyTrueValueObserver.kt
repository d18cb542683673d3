package com.allatra.commons.utils.valueobserver

import rx.functions.Action1

/**
 * Class to observe changing of a value object. That emitting new values and make callbacks only when its value is TRUE.
 */
class OnlyTrueValueObserver : ValueObserver<Boolean>() {
    init {
        value = false
    }

    override fun notifyListener(listener: Action1<Boolean>) {
        if (value) {
            super.notifyListener(listener)
        }
    }

    override fun notifyListeners() {
        if (value) {
            super.notifyListeners()
        }
    }
}
