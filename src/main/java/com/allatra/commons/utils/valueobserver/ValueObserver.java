/*
 * Holds one value and pushes it to registered listeners: setValue stores it and broadcasts, and
 * addListener calls the new listener at once with the current value, which may be null.
 */
package com.allatra.commons.utils.valueobserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.functions.Action1;

public class ValueObserver<T> {
    /**
     * Copy-on-write iteration walks a snapshot, so a listener can remove itself during a
     * broadcast, as OneTimeListener does, without breaking the loop.
     */
    protected List<Action1<T>> listeners = new CopyOnWriteArrayList<>();
    protected T value;

    public void setValue(T value) {
        // Only equal non-null values are skipped; null on either side still notifies, so setting
        // null twice calls every listener twice.
        boolean isSameValue = (this.value != null && value != null) && this.value.equals(value);
        if (isSameValue) {
            return;
        }
        this.value = value;
        notifyListeners();
    }

    public T getValue() {
        return value;
    }

    public void addListener(Action1<T> listener) {
        listeners.add(listener);
        notifyListener(listener);
    }

    public void removeListener(Action1<T> listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void notifyListener(Action1<T> listener) {
        listener.call(value);
    }

    protected void notifyListeners() {
        for (Action1<T> listener : listeners) {
            listener.call(value);
        }
    }
}
