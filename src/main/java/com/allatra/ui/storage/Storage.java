/*
 * Contract for loading a value by URL and handing it to a callback.
 */
package com.allatra.ui.storage;

import rx.functions.Action1;

public interface Storage<T> {
    void load(String url, Action1<T> callback);
}
