/*
 * Declares the contract for visual effects on views: prepare lets an effect borrow defaults from a
 * view prototype, apply installs it on a real view, and EffectType lists the allowed type strings.
 */
package com.allatra.libui.effects;

import android.support.annotation.StringDef;
import android.view.View;

import com.allatra.libui.views.view.ViewData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Effect {
    void apply(View targetView);

    void prepare(ViewData prototype);

    @StringDef({
            EffectType.EffectTypeRipple,
            EffectType.EffectTypeUndefined
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface EffectType {
        String EffectTypeRipple = "ripple";
        String EffectTypeUndefined = "";
    }
}
