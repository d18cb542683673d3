/*
 * Loads a value for a URL and passes it to a callback.
 */
package com.allatra.libui.storage;

import rx.functions.Action1;

public interface Storage<T> {
	void load(String url, Action1<T> handler);
}
