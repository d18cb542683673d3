/*
 * Turns touch gestures into card drags for a deck whose layout manager must be a
 * DeckLayoutManager, and forwards top-card changes to selection listeners. A press on the top card
 * switches the manager to state 2 and records the pointer and both the top and bottom cards'
 * positions. Moves then drag the top card for rightward offsets or the bottom card for leftward
 * ones, with reshaped offsets. Release or cancel hands the dragged holder to the manager's
 * onDragEnd. Touches are ignored unless the manager is in state 1 or 2 and both cards have view
 * holders.
 */
package com.allatra.ui.views.deck;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.recycler.PercentRecyclerView;
import com.allatra.ui.views.selectors.OnSelectionChangedListener;
import com.allatra.ui.views.selectors.Selector;
import com.allatra.ui.views.selectors.SelectorHelper;

/**
 * RecyclerView for deck screen.
 * Contains logic for touch handling and
 * passing some events to the {@link DeckLayoutManager}.
 */
public class DeckRecyclerView extends PercentRecyclerView implements DeckStateListener, Selector {

    private SelectorHelper helper = new SelectorHelper();

    /**
     * Card positions captured at the press; a card is put back here when the drag switches to the
     * other card.
     */
    private float botX;
    private float botY;
    private float topX;
    private float topY;

    /**
     * Pointer position at the press; move offsets are measured from it.
     */
    private float startX;
    private float startY;

    /**
     * Holder being dragged: set on the press, replaced when the drag direction flips, and cleared
     * after release.
     */
    private RecyclerView.ViewHolder currentHolder;

    public DeckRecyclerView(Context context) {
        super(context);
        init();
    }

    public DeckRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeckRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void addSelectionListener(OnSelectionChangedListener listener) {
        helper.addSelectionListener(listener);
    }

    @Override
    public void removeSelectionListener(OnSelectionChangedListener listener) {
        helper.removeSelectionListener(listener);
    }

    @Override
    public void clearListeners() {
        helper.clearListeners();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RecyclerView.ViewHolder bottomCard = getBottomCard();
        RecyclerView.ViewHolder topCard    = getTopCard();

        // touches are handled only in the idle (1) and moving (2) states
        if ((getState() == 1 || getState() == 2) &&
                topCard != null && topCard.itemView != null &&
                bottomCard != null && bottomCard.itemView != null) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!UIUtils.isPointInsideView(this, new PointF(event.getX(), event.getY()), topCard.itemView)) {
                        // Returning false on a press outside the top card means this view receives
                        // no further events from that gesture.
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
                case MotionEvent.ACTION_MOVE:
                    float interpolationX = interpolateX(currentHolder.itemView, event.getX() - startX,
                                                        event.getY() - startY);
                    float interpolationY = interpolateY(currentHolder.itemView, event.getX() - startX,
                                                        event.getY() - startY);
                    ViewHolder holder;

                    if (interpolationX > 0) {
                        holder = topCard;
                    } else {
                        holder = bottomCard;
                    }

                    // When the offset changes sign, the previously dragged card snaps back to its
                    // saved position before the other card takes over.
                    if (currentHolder != holder) {
                        currentHolder.itemView.setX(interpolationX > 0 ? botX : topX);
                        currentHolder.itemView.setY(interpolationX > 0 ? botY : topY);
                        currentHolder = holder;
                    }

                    if (interpolationX > 0) {
                        topCard.itemView.setX(topX + interpolationX);
                        float y = normalizeYPosition(topCard.itemView, topY + interpolationY);
                        topCard.itemView.setY(y);
                        break;
                    }
                    bottomCard.itemView.setX(botX + interpolationX);
                    float y = normalizeYPosition(bottomCard.itemView, botY + interpolationY);
                    bottomCard.itemView.setY(y);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onDragEnd(currentHolder);
                    currentHolder = null;
                    break;
                default:
                    break;
            }
            return true;
        }

        return false;
    }

    @Override
    public void onTopCardChanged(final int position) {
        // Listeners get the adapter position and a one-based label, so position 0 shows as "1".
        helper.notifyListeners(position, String.valueOf(position + 1));
    }

    @Override
    public void onStateChanged(int state) {
        // do nothing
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
     * Adds to the horizontal offset a share that grows with vertical movement: |x| * tanh(2|y| /
     * height) / 2. With x 100 and y equal to half the height, this gives 100 + 100 * 0.76 / 2,
     * about 138.
     */
    private float interpolateX(View view, float x, float y) {
        float offset = Math.abs(x) / view.getWidth() * view.getWidth() *
                (float) Math.tanh(Math.abs(y) * 2 / view.getHeight()) / 2;
        return x > 0 ? x + offset : x - offset;
    }

    /**
     * The vertical offset is zero without horizontal movement and grows with both offsets. With
     * width 800, height 1000, x 400 and y 250, it is tanh(0.5) * 1000 * tanh(0.5), about 213.
     */
    private float interpolateY(View view, float x, float y) {
        return (float) (Math.tanh(Math.abs(x) / view.getWidth()) * view.getHeight() *
                Math.tanh(y * 2 / view.getHeight()));
    }

    private RecyclerView.ViewHolder getTopCard() {
        return findViewHolderForAdapterPosition(getDeckManager().getTopCardAdapterPosition());
    }

    /**
     * Adapter position of the deepest shown card, wrapped once: topCard 4 with 3 cards and 5 items
     * gives 6 - 5 = 1.
     */
    private RecyclerView.ViewHolder getBottomCard() {
        int index = getDeckManager().getTopCardAdapterPosition() + getDeckManager().getCardsCount() - 1;

        return findViewHolderForAdapterPosition(index >= getAdapter().getItemCount() ? index - getAdapter().getItemCount() : index);
    }

    /**
     * The cast throws ClassCastException unless a DeckLayoutManager is set as the layout manager.
     */
    private DeckLayoutManager getDeckManager() {
        return ((DeckLayoutManager) getLayoutManager());
    }

    /**
     * Keeps the card vertically inside this view, between 0 and the view height minus the card
     * height.
     */
    private float normalizeYPosition(View view, float y) {
        return Math.min(getHeight() - view.getHeight(), Math.max(0, y));
    }

    private void init() {
        setItemAnimator(new DeckItemAnimator());
    }
}
