/*
 * Detects the soft keyboard from the height gap between the window and its visible frame, and
 * slides the root layout up so the focused view stays visible. It also shows a cover view that can
 * dismiss the keyboard, and locks the screen drawer until the keyboard closes. The owning layout
 * must call onAttachedToWindow and onDetachedFromWindow so that global layout passes drive
 * requestAdjustView. That method then picks onKeyboardOpen or onKeyboardClose. State is shared
 * through lastFocused and lastHeightDiff.
 */
package com.allatra.ui.views.root;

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

import com.allatra.ui.R;
import com.allatra.ui.UICore;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.coordinatorlayout.AnimatorCoordinatorLayout;
import com.allatra.ui.views.text.PercentEditText;

public class RootHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ViewGroup root;
    /**
     * Kept in a field so that the same instance that is added to a focus proxy can later be
     * removed from it.
     */
    private final View.OnFocusChangeListener rootFocusListener = this::onChildFocusChanged;
    private View lastFocused;
    private View coverView;
    /**
     * Keyboard height seen on the last check; while it is unchanged and the tracked view keeps
     * focus, layout passes do nothing.
     */
    private float lastHeightDiff;
    private boolean isAnimationEnabled = true;

    public RootHelper(ViewGroup root) {
        this.root = root;

        // The cover layout is inflated straight into root, so it is expected to hold a view with
        // id cover_view.
        LayoutInflater.from(root.getContext()).inflate(R.layout.screen_cover, root, true);
        coverView = root.findViewById(R.id.cover_view);

        // The root's context must be an Activity, or this cast throws.
        Activity activity = (Activity) root.getContext();
        // The layout is shifted only when the adjust part of the soft input mode is adjust-resize;
        // otherwise centerView and returnLayoutToZero return without moving anything.
        isAnimationEnabled = (activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    public void onGlobalLayout() {
        requestAdjustView();
    }

    public void onAttachedToWindow() {
        ((ViewGroup) root.getParent()).setClipChildren(false);
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void onDetachedFromWindow() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    private void onKeyboardOpen(float keyboardHeight) {
        // Without a focused descendant there is nothing to center, so no cover or drawer lock is
        // applied.
        lastFocused = UIUtils.getDeepestFocusedChild(root);
        if (lastFocused == null) {
            return;
        }

        // Watches for the focused view losing focus, so the layout is checked again once focus
        // settles elsewhere.
        UIUtils.getFocusProxy(lastFocused).addListener(rootFocusListener);

        centerView(lastFocused, keyboardHeight);
        // The cover is raised above all siblings so it receives touches anywhere outside the
        // focused view.
        coverView.bringToFront();
        coverView.setVisibility(View.VISIBLE);
        coverView.setOnTouchListener(this::onCoverTouch);

        UICore.INSTANCE.getScreenManagerObserver().addListener(manager -> manager.getDrawer().lock());
    }

    private void onKeyboardClose() {
        coverView.setVisibility(View.GONE);
        coverView.setOnTouchListener(null);

        returnLayoutToZero();
        UICore.INSTANCE.getScreenManagerObserver().addListener(manager -> manager.getDrawer().unlock());

        // lastFocused is cleared only for a PercentEditText; any other view stays tracked until
        // the next keyboard open.
        if (lastFocused instanceof PercentEditText) {
            ((PercentEditText) lastFocused).callOnKeyboardClosed();
            lastFocused = null;
        }
    }

    private boolean onCoverTouch(View cover, MotionEvent event) {
        // Returning false below means the touch is never consumed, so the view under the cover
        // still gets it. A touch counts only when it lands off the level of the focused view.
        if (lastFocused != null && !UIUtils.isPointOnSameLevelAs(cover, new PointF(event.getRawX(), event.getRawY()), lastFocused)) {
            int hashCode = lastFocused.hashCode();
            // The 150 ms delay lets a tap move focus first; the hash code records which view was
            // focused when the tap started.
            root.postDelayed(() -> ensureHideKeyboard(hashCode), 150);
        }

        return false;
    }

    private void ensureHideKeyboard(int focusedHashCode) {
        // The keyboard is hidden when focus did not move to another tracked view: nothing is
        // tracked, the same view is still tracked, or the tracked view is an
        // AnimatorCoordinatorLayout.
        if (lastFocused == null || lastFocused.hashCode() == focusedHashCode || lastFocused instanceof AnimatorCoordinatorLayout) {
            UIUtils.hideKeyboardForced(root);
        }
    }

    private void onChildFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            UIUtils.getFocusProxy(view).removeListener(rootFocusListener);
            // Posted rather than run at once, so the check sees focus after it has moved to the
            // next view.
            new Handler().post(this::requestAdjustView);
        }
    }

    private void requestAdjustView() {
        Rect rect = new Rect();
        root.getWindowVisibleDisplayFrame(rect);
        float screenHeight = rect.bottom - rect.top;
        float rootHeight = root.getRootView().getHeight();
        // The gap between the full root view height and the visible frame is taken as the keyboard
        // height.
        float heightDiff = rootHeight - screenHeight;

        // The check also runs again with an unchanged gap when no view is tracked or the tracked
        // view lost focus.
        if (heightDiff != lastHeightDiff || (lastFocused == null || !lastFocused.hasFocus())) {
            lastHeightDiff = heightDiff;
            // A gap over 15% of the height counts as an open keyboard: with a root height of 2000
            // and a visible frame of 1200, 800/2000 = 0.4 opens; with a frame of 1900, 100/2000 =
            // 0.05 closes.
            if (heightDiff / rootHeight > 0.15f) {
                onKeyboardOpen(heightDiff);
            } else {
                onKeyboardClose();
            }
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

    private void centerView(View focusedView, float keyboardHeight) {
        if (!isAnimationEnabled) {
            return;
        }

        // childTop is measured from the root's current y, so a root that is already shifted is
        // taken into account.
        float sceneY = root.getY();
        float sceneBottom = root.getRootView().getHeight() - keyboardHeight;

        float childHeight = focusedView.getHeight();
        int[] location = new int[2];
        focusedView.getLocationOnScreen(location);

        float childTop = location[1] - sceneY;
        float childBottom = childTop + childHeight;
        // A view whose bottom is already above the keyboard leaves the layout where it is.
        if (childBottom < sceneBottom) {
            return;
        }

        // This moves the child's bottom onto the keyboard's top edge. Example: root view height
        // 2000, keyboard 800 gives sceneBottom 1200; a child at 1500 with height 100 gives newY =
        // 1200 - 1500 - 100 = -400, so the root slides up by 400.
        float newY = sceneBottom - childTop - childHeight;

        root.animate()
                .y(newY)
                .setDuration(root.getResources().getInteger(R.integer.keyboard_animation_duration))
                .start();
    }
}
