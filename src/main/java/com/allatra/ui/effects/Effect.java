/*
 * Contract for a visual effect that is first prepared from a view's ViewData and then applied to
 * the View.
 */
package com.allatra.ui.effects;

import android.view.View;

import androidx.annotation.StringDef;

import com.allatra.ui.views.view.ViewData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Effect {

    /**
     * Source retention means the StringDef checks effect type strings only in static analysis, not
     * at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            EffectType.EffectTypeUndefined,
            EffectType.EffectTypeRipple,
    })
    @interface EffectType {

        String EffectTypeUndefined = "";

        String EffectTypeRipple = "ripple";
    }

    void prepare(ViewData viewData);

    void apply(View view);
}
