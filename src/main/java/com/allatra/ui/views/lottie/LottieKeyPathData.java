/*
 * Record of one addValueCallback call that LottieView keeps so it can register the callback again
 * after a composition loads.
 */
package com.allatra.ui.views.lottie;

import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

class LottieKeyPathData<T> {
    KeyPath keyPath;
    T property;
    LottieValueCallback<T> callback;

    LottieKeyPathData(KeyPath keyPath, T property, LottieValueCallback<T> callback) {
        this.keyPath = keyPath;
        this.property = property;
        this.callback = callback;
    }
}
