/*
 * Listener that unregisters itself from the given observer on its first call, so it runs once; an
 * override that skips super.call stays registered.
 */
package com.allatra.commons.utils.valueobserver;

import rx.functions.Action1;

public class OneTimeListener<T> implements Action1<T> {
    private final ValueObserver<T> observer;

    public OneTimeListener(ValueObserver<T> observer) {
        this.observer = observer;
    }

    @Override
    public void call(T value) {
        observer.removeListener(this);
    }
}
