/*
 * Suppresses every notification while the value is null; a listener added then stays registered
 * and first hears from the next non-null value that is set.
 */
package com.allatra.commons.utils.valueobserver;

import rx.functions.Action1;

public class NonNullValueObserver<T> extends ValueObserver<T> {
    @Override
    public void notifyListener(Action1<T> listener) {
        if (value != null) {
            super.notifyListener(listener);
        }
    }

    @Override
    protected void notifyListeners() {
        if (value != null) {
            super.notifyListeners();
        }
    }
}
