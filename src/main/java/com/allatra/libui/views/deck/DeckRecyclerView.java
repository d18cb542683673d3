/*
 * Turns touch drags into card moves for the deck laid out by DeckLayoutManager, which must be this
 * view's layout manager. A press on the top card sets the manager to dragging and records the
 * touch start and the rest X/Y of the top and bottom cards. Moving right drags the top card,
 * moving left drags the bottom card, and releasing hands the dragged holder to the manager's
 * onDragEnd. Top-card changes reported through DeckStateListener are forwarded to selection
 * listeners.
 */
package com.allatra.libui.views.deck;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.recycler.PercentRecyclerView;
import com.allatra.libui.views.selectors.OnSelectionChangedListener;
import com.allatra.libui.views.selectors.Selector;
import com.allatra.libui.views.selectors.SelectorHelper;

public class DeckRecyclerView extends PercentRecyclerView implements DeckStateListener, Selector {
    /**
     * Holder being dragged: set on ACTION_DOWN, switched when the drag crosses sides, cleared on
     * release.
     */
    private RecyclerView.ViewHolder currentHolder;
    private float startX;
    private float startY;
    /**
     * Rest positions of the top and bottom cards at press time, used to offset the drag and to
     * restore the card left behind when the drag changes side.
     */
    private float topX;
    private float topY;
    private float botX;
    private float botY;
    private SelectorHelper selectorHelper = new SelectorHelper();

    public DeckRecyclerView(Context context) {
        super(context);
        init();
    }

    public DeckRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeckRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void addSelectionListener(OnSelectionChangedListener listener) {
        selectorHelper.addSelectionListener(listener);
    }

    @Override
    public void removeSelectionListener(OnSelectionChangedListener listener) {
        selectorHelper.removeSelectionListener(listener);
    }

    @Override
    public void clearListeners() {
        selectorHelper.clearListeners();
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onTopCardChanged(int topPosition) {
        // Reports the new top adapter position to selection listeners, with an empty string as the
        // second argument.
        selectorHelper.notifyListeners(topPosition, "");
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RecyclerView.ViewHolder bottomCard = getBottomCard();
        RecyclerView.ViewHolder topCard = getTopCard();
        // only react while the deck is idle (1) or being dragged (2)
        if (getState() != 1 && getState() != 2
            || topCard == null || topCard.itemView == null || bottomCard == null || bottomCard.itemView == null) {
            // Returning false while animating (3) or without both holders leaves the event
            // unhandled.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the top card is not taken, so the rest of that gesture is not
                // delivered here.
                if (!UIUtils.isPointInsideView(this, new PointF(event.getX(), event.getY()), topCard.itemView)) {
                    return false;
                }
                setState(2);
                startX = event.getX();
                startY = event.getY();
                topX = topCard.itemView.getX();
                topY = topCard.itemView.getY();
                botX = bottomCard.itemView.getX();
                botY = bottomCard.itemView.getY();
                currentHolder = topCard;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cancel is handled like a release, so the card still returns or switches.
                onDragEnd(currentHolder);
                currentHolder = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // Both offsets come from the total movement since the press, not from the change
                // since the last event.
                float interpolatedX = interpolateX(currentHolder.itemView, event.getX() - startX, event.getY() - startY);
                float interpolatedY = interpolateY(currentHolder.itemView, event.getX() - startX, event.getY() - startY);
                // Positive X drags the top card and anything else drags the bottom card. When the
                // side flips, the card left behind snaps back, e.g. switching to the top card
                // restores the bottom card to botX/botY.
                RecyclerView.ViewHolder changeHolder = interpolatedX > 0 ? topCard : bottomCard;
                if (currentHolder != changeHolder) {
                    currentHolder.itemView.setX(interpolatedX > 0 ? botX : topX);
                    currentHolder.itemView.setY(interpolatedX > 0 ? botY : topY);
                    currentHolder = changeHolder;
                }
                if (interpolatedX > 0) {
                    topCard.itemView.setX(topX + interpolatedX);
                    // Y is clamped so the card stays within this view's height.
                    float y = normalizeYPosition(topCard.itemView, topY + interpolatedY);
                    topCard.itemView.setY(y);

                } else {
                    bottomCard.itemView.setX(botX + interpolatedX);
                    float y = normalizeYPosition(bottomCard.itemView, botY + interpolatedY);
                    bottomCard.itemView.setY(y);
                }
                break;
        }
        return true;
    }

    private int getState() {
        return getDeckManager().getState();
    }

    private void setState(int state) {
        getDeckManager().setState(state);
    }

    private void onDragEnd(RecyclerView.ViewHolder holder) {
        getDeckManager().onDragEnd(getAdapter(), holder);
    }

    /**
     * Adds |dx|·tanh(2|dy|/height)/2 in the direction of dx, so vertical movement lengthens
     * horizontal travel; dx 100 with dy at half the height gives about 100 + 38 = 138.
     */
    private float interpolateX(View view, float dx, float dy) {
        float interpolateX = Math.abs(dx) / view.getWidth();
        return dx > 0 ? dx + interpolateX * view.getWidth() *
            ((float) Math.tanh(Math.abs(dy) * 2 / view.getHeight())) / 2 :
            dx - interpolateX * view.getWidth() *
                ((float) Math.tanh(Math.abs(dy) * 2 / view.getHeight())) / 2;
    }

    /**
     * Vertical offset damped by horizontal travel, zero while dx is 0. Width 400, height 600, dx
     * 200 and dy 150 give tanh(0.5)·600·tanh(0.5) ≈ 128.
     */
    private float interpolateY(View view, float dx, float dy) {
        return (float) (Math.tanh(Math.abs(dx) / view.getWidth()) * view.getHeight() *
            Math.tanh(dy * 2 / view.getHeight()));
    }

    private RecyclerView.ViewHolder getTopCard() {
        return findViewHolderForAdapterPosition(getDeckManager().getTopCardAdapterPosition());
    }

    /**
     * Adapter position at the last deck index, wrapped once: top 4, 3 cards and 5 items give 6 − 5
     * = 1.
     */
    private RecyclerView.ViewHolder getBottomCard() {
        int position = getDeckManager().getTopCardAdapterPosition() + getDeckManager().getCardsCount() - 1;
        if (position >= getAdapter().getItemCount()) {
            position -= getAdapter().getItemCount();
        }
        return findViewHolderForAdapterPosition(position);
    }

    private DeckLayoutManager getDeckManager() {
        return (DeckLayoutManager) getLayoutManager();
    }

    /**
     * Clamps y to [0, parent height − card height].
     */
    private float normalizeYPosition(View view, float y) {
        y = Math.max(0, y);
        y = Math.min(getHeight() - view.getHeight(), y);
        return y;
    }

    private void init() {
        // Installs the deck's own item animator for adapter changes.
        setItemAnimator(new DeckItemAnimator());
    }
}
