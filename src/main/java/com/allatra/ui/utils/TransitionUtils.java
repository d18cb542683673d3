/*
 * Resets the fragment's view registered as "root" when it is an AnimatorCoordinatorLayout, setting
 * both offset fractions to zero and the alpha to fully opaque. A missing root, or a root of
 * another type, is left unchanged.
 */
package com.allatra.ui.utils;

import android.view.View;

import com.allatra.ui.screen.ViewDataFragment;
import com.allatra.ui.views.coordinatorlayout.AnimatorCoordinatorLayout;

public class TransitionUtils {
    public static void resetRoot(ViewDataFragment fragment) {
        View view = fragment.getRegistry().get("root");
        if (view != null && view instanceof AnimatorCoordinatorLayout) {
            AnimatorCoordinatorLayout coordinator = (AnimatorCoordinatorLayout) view;
            coordinator.setXFraction(0);
            coordinator.setYFraction(0);
            coordinator.setAlpha(1);
        }
    }
}
