/*
 * Gives each listener at most one non-null value and then drops it: a single listener is removed
 * after its call, and the whole list is cleared after a broadcast.
 */
package com.allatra.commons.utils.valueobserver;

import rx.functions.Action1;

public class OneTimeValueObserver<T> extends ValueObserver<T> {
    @Override
    public void notifyListener(Action1<T> listener) {
        if (value != null) {
            super.notifyListener(listener);
            removeListener(listener);
        }
    }

    @Override
    protected void notifyListeners() {
        if (value != null) {
            super.notifyListeners();
            listeners.clear();
        }
    }
}
