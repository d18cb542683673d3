/*
 * Shared no-op RxJava callbacks, passed where an Action0 or Action1<Float> is required but nothing
 * should happen.
 */
package com.allatra.commons.utils;

import rx.functions.Action0;
import rx.functions.Action1;

public class CallbackUtils {
    public static final Action0 EMPTY_CALLBACK = () -> {
        //empty
    };
    public static final Action1<Float> EMPTY_ACTION1_FLOAT = new Action1<Float>() {
        @Override
        public void call(Float aFloat) {
            //Empty
        }
    };
}
