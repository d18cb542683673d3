/*
 * Maps transition names to pairs of animator resource ids. Slot 0 always holds an "in" animator
 * and slot 1 an "out" animator. getLeaveTransitions reads the same two names but swaps which name
 * drives which slot and flips the slide sides. resetRoot puts a screen's animated root back at
 * zero offset and full opacity.
 */
package com.allatra.libui.utils;

import android.view.View;

import com.allatra.libui.R;
import com.allatra.libui.screen.ViewDataFragment;
import com.allatra.libui.views.coordinatorlayout.AnimatorCoordinatorLayout;

public class TransitionUtils {
    public static int[] getEntranceTransitions(String enter, String exit) {
        int[] transitions = new int[2];

        // Any unlisted name, such as "slideRight", falls to the default. A null name throws a
        // NullPointerException.
        switch (enter) {
            case "slideLeft":
                transitions[0] = R.animator.left_slide_in;
                break;
            case "slideTop":
                transitions[0] = R.animator.top_slide_in;
                break;
            case "slideBottom":
                transitions[0] = R.animator.bottom_slide_in;
                break;
            case "fade":
                transitions[0] = R.animator.fade_in;
                break;
            case "instant":
                transitions[0] = R.animator.fast_fade_in;
                break;
            case "silent":
                transitions[0] = R.animator.silent_in;
                break;
            case "none":
                transitions[0] = R.animator.none;
                break;
            default:
                transitions[0] = R.animator.right_slide_in;
                break;
        }

        // The "out" animators use the side opposite the name: "slideTop" maps to bottom_slide_out
        // and "slideLeft" to right_slide_out.
        switch (exit) {
            case "slideLeft":
                transitions[1] = R.animator.right_slide_out;
                break;
            case "slideTop":
                transitions[1] = R.animator.bottom_slide_out;
                break;
            case "slideBottom":
                transitions[1] = R.animator.top_slide_out;
                break;
            case "fade":
                transitions[1] = R.animator.fade_out;
                break;
            case "instant":
                transitions[1] = R.animator.fast_fade_out;
                break;
            case "silent":
                transitions[1] = R.animator.silent_out;
                break;
            case "none":
                transitions[1] = R.animator.none;
                break;
            default:
                transitions[1] = R.animator.left_slide_out;
                break;
        }

        return transitions;
    }


    /**
     * Slot 0 comes from the exit name and slot 1 from the enter name. For enter "fade" and exit
     * "slideTop", the entrance pair is [fade_in, bottom_slide_out] and this returns
     * [bottom_slide_in, fade_out].
     */
    public static int[] getLeaveTransitions(String enter, String exit) {
        int[] transitions = new int[2];

        switch (exit) {
            case "slideLeft":
                transitions[0] = R.animator.right_slide_in;
                break;
            case "slideTop":
                transitions[0] = R.animator.bottom_slide_in;
                break;
            case "slideBottom":
                transitions[0] = R.animator.top_slide_in;
                break;
            case "fade":
                transitions[0] = R.animator.fade_in;
                break;
            case "instant":
                transitions[0] = R.animator.fast_fade_in;
                break;
            case "silent":
                transitions[0] = R.animator.silent_in;
                break;
            case "none":
                transitions[0] = R.animator.none;
                break;
            default:
                transitions[0] = R.animator.left_slide_in;
                break;
        }

        switch (enter) {
            case "slideLeft":
                transitions[1] = R.animator.left_slide_out;
                break;
            case "slideTop":
                transitions[1] = R.animator.top_slide_out;
                break;
            case "slideBottom":
                transitions[1] = R.animator.bottom_slide_out;
                break;
            case "fade":
                transitions[1] = R.animator.fade_out;
                break;
            case "instant":
                transitions[1] = R.animator.fast_fade_out;
                break;
            case "silent":
                transitions[1] = R.animator.silent_out;
                break;
            case "none":
                transitions[1] = R.animator.none;
                break;
            default:
                transitions[1] = R.animator.right_slide_out;
                break;
        }

        return transitions;
    }


    /**
     * Returns true for every name except "none", including "silent" and unknown names. A null name
     * throws.
     */
    public static boolean isHidingTransition(String transition) {
        return !transition.equals("none");
    }


    public static void resetRoot(ViewDataFragment screen) {
        View root = screen.getRegistry().get("root");

        // A root of any other type, or a missing root, is left untouched.
        if (root != null && root instanceof AnimatorCoordinatorLayout) {
            AnimatorCoordinatorLayout aLayout = (AnimatorCoordinatorLayout) root;
            // Zero fractions and an alpha of 1 put the root back at its resting offset with full
            // opacity.
            aLayout.setXFraction(0);
            aLayout.setYFraction(0);
            aLayout.setAlpha(1);
        }
    }
}
