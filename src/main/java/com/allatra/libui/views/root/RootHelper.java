/*
 * Watches global layout passes of a root view group to tell whether the soft keyboard is showing,
 * by comparing the window's visible frame with the full root view height. When the keyboard takes
 * more than 15% of that height, it shifts the root up so the deepest focused child sits just above
 * the keyboard, raises a cover view whose touches can hide the keyboard, and asks the screen
 * manager observer to lock the drawer. Otherwise it hides the cover, animates the root back to y 0
 * and unlocks the drawer. The owner must call onAttachedToWindow and onDetachedFromWindow so the
 * layout listener is added and removed with the window.
 */
package com.allatra.libui.views.root;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.allatra.libui.LibUICore;
import com.allatra.libui.R;
import com.allatra.libui.utils.UIUtils;

public class RootHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    private final android.view.ViewGroup root;

    private boolean isAnimationEnabled = true;

    /**
     * Last root height minus visible frame height; an unchanged value lets requestAdjustView skip
     * work while the same view stays focused.
     */
    private float lastHeightDiff;

    private View coverView;

    /**
     * Deepest focused child found when the keyboard opened; onCoverTouch and requestAdjustView
     * both read it.
     */
    private View lastFocused;

    private final android.view.View.OnFocusChangeListener rootFocusListener =
            (view, hasFocus) -> onChildFocusChanged(view, hasFocus);

    public RootHelper(android.view.ViewGroup root) {
        this.root = root;
        // Attaching the inflated cover to root makes it a child, so findViewById below can find
        // it.
        android.view.LayoutInflater.from(root.getContext()).inflate(R.layout.screen_cover, root, true);
        coverView = root.findViewById(R.id.cover_view);
        // Moving the root only happens when the adjust part of the soft input mode is
        // SOFT_INPUT_ADJUST_RESIZE; otherwise centerView and returnLayoutToZero do nothing. The cast
        // requires the context to be an Activity.
        isAnimationEnabled = (((Activity) root.getContext()).getWindow().getAttributes().softInputMode
                & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    public void onGlobalLayout() {
        requestAdjustView();
    }

    public void onAttachedToWindow() {
        ((android.view.ViewGroup) root.getParent()).setClipChildren(false);
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void onDetachedFromWindow() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    private void onKeyboardOpen(float keyboardHeight) {
        lastFocused = UIUtils.getDeepestFocusedChild(root);
        if (lastFocused == null) {
            return;
        }
        // When this view loses focus the listener re-runs requestAdjustView, so the root can
        // follow the next focused field.
        UIUtils.getFocusProxy(lastFocused).addListener(rootFocusListener);
        centerView(lastFocused, keyboardHeight);
        // Placed above its siblings so it gets touches before the content under it.
        coverView.bringToFront();
        coverView.setVisibility(View.VISIBLE);
        coverView.setOnTouchListener((view, me) -> onCoverTouch(view, me));
        LibUICore.getScreenManagerObserver().addListener(manager -> manager.getDrawer().lock());
    }

    private void onKeyboardClose() {
        coverView.setVisibility(View.GONE);
        coverView.setOnTouchListener(null);
        returnLayoutToZero();
        LibUICore.getScreenManagerObserver().addListener(manager -> manager.getDrawer().unlock());
    }

    private boolean onCoverTouch(android.view.View view, MotionEvent me) {
        if (lastFocused != null
                && UIUtils.isPointOnSameLevelAs(view, new PointF(me.getRawX(), me.getRawY()), lastFocused)) {
            return false;
        }
        // Identity of the focused view at touch time: if another field takes focus within 150 ms,
        // lastFocused changes and the keyboard is left open, while a touch elsewhere hides it.
        int codeInfo = lastFocused != null ? lastFocused.hashCode() : 0;
        root.postDelayed(() -> {
            if (lastFocused == null || lastFocused.hashCode() == codeInfo) {
                UIUtils.hideKeyboardForced(root);
            }
        }, 150);
        return false;
    }

    private void onChildFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            UIUtils.getFocusProxy(view).removeListener(rootFocusListener);
            // Posted to run after this focus callback returns, once the focus change has been
            // applied.
            new Handler().post(() -> requestAdjustView());
        }
    }

    private void requestAdjustView() {
        float actualWindowHeight;
        float totalWindowHeight;
        float heightDifference;
        Rect r = new Rect();

        root.getWindowVisibleDisplayFrame(r);
        actualWindowHeight = r.bottom - r.top;
        totalWindowHeight = root.getRootView().getHeight();
        // Example: a root view 2000 px tall and a visible frame of 1200 px give a difference of
        // 800; 800 / 2000 = 0.4 > 0.15, so the keyboard counts as open with height 800.
        heightDifference = totalWindowHeight - actualWindowHeight;
        // An equal difference is skipped only while the remembered view still has focus; a focus
        // change at the same keyboard height falls through and moves the root for the new field.
        if (heightDifference == lastHeightDiff && lastFocused != null && lastFocused.hasFocus()) {
            return;
        }

        lastHeightDiff = heightDifference;

        if (heightDifference / totalWindowHeight > 0.15f) { // if more than 15% of the screen, its probably keyboard
            onKeyboardOpen(heightDifference);
        } else {
            onKeyboardClose();
        }
    }

    private void returnLayoutToZero() {
        if (!isAnimationEnabled) {
            return;
        }

        root.animate()
                .y(0)
                .setDuration(root.getResources().getInteger(R.integer.keyboard_animation_duration))
                .start();
    }

    /**
     * Keeps the view's bottom at the top of the keyboard. Subtracting the root's current y gives
     * the view's offset in an unshifted root, so repeated calls agree: with a 2000 px root, an 800
     * px keyboard and a 100 px view at screen y 1300 with root y 0, the root moves to 1200 - 1300
     * - 100 = -200; called again at root y -200 the view reads screen y 1100, giving the same 1300
     * offset and target.
     */
    private void centerView(android.view.View view, float keyboardHeight) {
        if (!isAnimationEnabled) {
            return;
        }

        float currentPosition = root.getY();
        float availableScreenHeight = root.getRootView().getHeight() - keyboardHeight;

        float viewHeight = view.getHeight();
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        float viewY = loc[1] - currentPosition;

        // A view already ending above the keyboard leaves the root where it is.
        if (viewY + viewHeight < availableScreenHeight) {
            return;
        }

        root.animate()
                .y(availableScreenHeight - viewY - viewHeight)
                .setDuration(root.getResources().getInteger(R.integer.keyboard_animation_duration))
                .start();
    }
}
