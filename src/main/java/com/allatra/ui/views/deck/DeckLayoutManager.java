/*
 * Lays out a circular deck: up to cardsCount adapter items, starting at the adapter position
 * topCard and wrapping past the end, are stacked at the centre. Each deeper card is scaled down,
 * shifted lower and given less elevation. Deck indices and adapter positions convert through
 * positionOfIndex and getLayoutPosition, and getViewRect, scaleForIndex and elevationForIndex turn
 * a deck index into geometry. Layout runs only while the shared state field is 1. onDragEnd sets
 * it to 3 while the dragged card and its neighbours animate, then the end action moves topCard,
 * returns to 1 and requests a new layout. Every state and top-card change is reported to the
 * DeckStateListener.
 */
package com.allatra.ui.views.deck;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.allatra.ui.animation.AbsMoveAnimation;
import com.allatra.ui.animation.AnimationEndListener;
import com.allatra.ui.animation.AnimatorFinishListener;
import com.allatra.ui.animation.ElevateAnimation;
import com.allatra.ui.animation.ScalePathAnimation;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.recycler.PercentRecyclerView;

import java.util.HashSet;
import java.util.List;

import rx.functions.Action0;

/**
 * The logic of deck layout.
 */
public class DeckLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Fraction of the card width by which a swiped card travels past its final left edge before
     * sliding back. For an 800 px card the turning point is 880 px beyond it, so the card passes
     * fully outside its own slot.
     */
    private static final float MOVE_DISTANCE = 1.1f;

    /**
     * Values stored in the pre-layout removal map: a removed item that still had an attached view,
     * versus a position in the recorded changed range that had none.
     */
    private static final int REMOVE_VISIBLE = 0;
    private static final int REMOVE_INVISIBLE = 1;

    /**
     * Fraction of the card width a drag must exceed to change the top card. With an 800 px card, a
     * 120 px drag (0.15) springs back, while a 160 px drag (0.2) swaps cards.
     */
    private static final float THRESHOLD = 0.175f;

    /**
     * Milliseconds for the swiped card's animation. The neighbouring cards use 90 percent of it,
     * which is 135 ms by default.
     */
    private long animationDuration = 150;

    // 1 - idle, 2 - moving, 3 - animating
    private int   state          = 1;
    /**
     * Adapter position of the card at deck index 0. The increment, decrement and layout code wrap
     * it to stay below getItemCount().
     */
    private int   topCard        = 0;
    /**
     * Requested deck depth; getCardsCount() caps it by the item count.
     */
    private int   cardsCount     = 3;
    /**
     * Start and length of a changed adapter range, read only during pre-layout to mark off-screen
     * removals. Both are reset to zero on every real layout pass.
     */
    private int   firstChangedPosition;
    private int   changedPositionCount;
    private DeckStateListener stateListener;

    /**
     * The listener must be non-null, because setState and every top-card update call it without a
     * check.
     */
    public DeckLayoutManager(DeckStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Rebuilds the deck on each pass. During pre-layout it records which items are being removed.
     * It then scraps every attached view and lets fillDeck place one view per deck index. After a
     * real layout, scrapped views whose items still exist are re-added as disappearing views so
     * the item animator can run on them.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        //Layout only happens in the idle state
        if (this.state != 1) {
            // Skipping layout while dragging or animating keeps the views where the touch and
            // animation code put them.
            return;
        }
        // We have nothing to show for an empty data set but clear any existing views
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            return;
        }
        if (getChildCount() == 0 && state.isPreLayout()) {
            //Nothing to do during prelayout when empty
            return;
        }
        //Clear change tracking state when a real layout occurs
        if (!state.isPreLayout()) {
            changedPositionCount = 0;
            firstChangedPosition = 0;
            // When items were removed and topCard now points past the end, it wraps by modulo and
            // the new value is reported. For example, topCard 5 with 3 items becomes 2.
            if (topCard >= getItemCount()) {
                topCard = topCard % getItemCount();
                stateListener.onTopCardChanged(topCard);
            }
        }

        if (getChildCount() == 0) { //scrap measure and layout
            View scrap = recycler.getViewForPosition(0);
            addView(scrap);
            measureChildWithMargins(scrap, 0, 0);

            getDecoratedMeasuredWidth(scrap);
            getDecoratedMeasuredHeight(scrap);

            detachAndScrapView(scrap, recycler);
        }

        SparseIntArray removedCache = null;

        //Track removed items so that we can handle disappearing views correctly during prelayout
        if (state.isPreLayout()) {
            // Only pre-layout builds this map; in a real layout it stays null, and fillDeck reads
            // it only when pre-layout is true.
            removedCache = new SparseIntArray(getChildCount());
            for (int i = 0; i < getChildCount(); i++) {
                View       child       = getChildAt(i);
                RecyclerView.LayoutParams lp     = (RecyclerView.LayoutParams) child.getLayoutParams();

                if (lp.isItemRemoved()) {
                    //Track these view removals as visible
                    removedCache.put(lp.getViewLayoutPosition(), REMOVE_VISIBLE);
                }
            }

            //Track view removals that happened out of bounds (i.e. off-screen)
            if (removedCache.size() == 0 && changedPositionCount > 0) {
                // This runs only when no attached view is flagged removed but a changed range is
                // recorded. Each position in that range is marked as removed off screen.
                for (int i = firstChangedPosition; i < firstChangedPosition + changedPositionCount; i++) {
                    removedCache.put(i, REMOVE_INVISIBLE);
                }
            }
        }

        // Every attached view goes to scrap first, so fillDeck requests all views from the
        // recycler again, and the recycler can hand back the scrapped ones.
        detachAndScrapAttachedViews(recycler);
        fillDeck(recycler, state, removedCache);

        //Lay out the scrapped views that are disappearing.
        if (!state.isPreLayout() && !recycler.getScrapList().isEmpty()) {
            final List<RecyclerView.ViewHolder> scrapList    = recycler.getScrapList();
            final HashSet<View> disappearingViews = new HashSet<>(scrapList.size());

            for (RecyclerView.ViewHolder holder : scrapList) {
                final View child = holder.itemView;
                final RecyclerView.LayoutParams lp    = (RecyclerView.LayoutParams) child.getLayoutParams();
                if (!lp.isItemRemoved()) {
                    disappearingViews.add(child);
                }
            }

            for (View child : disappearingViews) {
                layoutDisappearingView(child);
            }
        }
    }

    /**
     * We should always start again.
     */
    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Positions from the old adapter do not apply to the new one, so every view is dropped and
        // the top card goes back to adapter position 0, which is reported.
        removeAllViews();
        topCard = 0;
        stateListener.onTopCardChanged(topCard);
    }

    /**
     * getViewRect casts each child's params to PercentParams to read its top margin, so children
     * need params of that type.
     */
    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // this manager supports only PercentParams
        return lp instanceof PercentParams;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new PercentRecyclerView.LayoutParams();
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof PercentRecyclerView.LayoutParams) {
            return new PercentRecyclerView.LayoutParams((PercentRecyclerView.LayoutParams) lp);
        } else {
            return super.generateLayoutParams(lp);
        }
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new PercentRecyclerView.LayoutParams(c, attrs);
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    /**
     * Takes effect on the next layout. Values above the item count are capped by getCardsCount().
     */
    public void setCardsCount(int cardsCount) {
        this.cardsCount = cardsCount;
    }

    /**
     * Number of cards actually shown, and 0 for an empty adapter. For example, cardsCount 3 with 2
     * items gives 2.
     */
    public int getCardsCount() {
        return Math.min(cardsCount, getItemCount());
    }

    /**
     * Decides the result of a drag from the card's horizontal offset against the shared deck left
     * edge, as a fraction of its width. Below THRESHOLD, or with only one card, the card springs
     * back. A positive offset sends the top card to the back and advances topCard; a negative one
     * brings the dragged card to the front and moves topCard back. The swap end actions set state
     * 1 before notifyDataSetChanged, since onLayoutChildren ignores any other state.
     */
    public void onDragEnd(final RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder) {
        View v      = holder.itemView;
        Rect original = getViewRect(v, 0);

        //calculate the percent width
        float dragPercent = (holder.itemView.getX() - original.left) / (float) holder.itemView.getWidth();

        // Example: with card width 800, deck left edge 100 and current x 300, dragPercent is (300
        // - 100) / 800 = 0.25. That is past the threshold, so the deck advances.
        if (Math.abs(dragPercent) < THRESHOLD || getCardsCount() == 1) {
            // The sign picks the return slot. A rightward drag moves the top card, which goes back
            // to index 0; a leftward drag moves the bottom card, which goes back to the last
            // index.
            startReturnAnimation(holder.itemView, dragPercent > 0f, () -> setState(1));
        } else {
            if (dragPercent > 0) {
                startNextAnimation(holder.itemView, dragPercent > 0f, () -> {
                    incrementTopCard();
                    setState(1);
                    adapter.notifyDataSetChanged();
                });
            } else {
                startPrevAnimation(holder.itemView, dragPercent > 0f, () -> {
                    decrementTopCard();
                    setState(1);
                    adapter.notifyDataSetChanged();
                });
            }
        }
    }

    public int getTopCardAdapterPosition() {
        return topCard;
    }

    /**
     * Maps a deck index to an adapter position by adding topCard and wrapping once. With topCard 4
     * and 5 items, index 2 gives 6 - 5 = 1. The single subtraction assumes the index is below the
     * item count.
     */
    public int positionOfIndex(int index) {
        int position = topCard + index;
        if (position >= getItemCount()) {
            position = position - getItemCount();
        }
        return position;
    }

    public int getState() {
        return state;
    }

    /**
     * Every call is reported to the listener, even when the value does not change.
     * onLayoutChildren and the touch handling in the recycler view read this value.
     */
    public void setState(int state) {
        this.state = state;
        stateListener.onStateChanged(state);
    }

    private void incrementTopCard() {
        // Wraps from the last position to 0; with 5 items, 4 becomes 0.
        topCard = topCard + 1 >= getItemCount() ? 0 : topCard + 1;
        stateListener.onTopCardChanged(topCard);
    }

    private void decrementTopCard() {
        // Wraps from 0 to the last position: topCard 0 with 5 items first becomes 5, then 4 after
        // the decrement.
        topCard = topCard == 0 ? getItemCount() : topCard;
        topCard = topCard - 1;
        stateListener.onTopCardChanged(topCard);
    }

    /**
     * Sets state 3 first, so touches and layout are ignored while the card slides back to its
     * slot. A ViewPropertyAnimator changes only x and y, leaving scale and elevation as they are.
     * The end action is wrapped in an AnimatorFinishListener.
     */
    private void startReturnAnimation(View v, boolean onRight, final Action0 endAction) {
        setState(3);

        Rect finalPos = getViewRect(v, onRight ? 0 : getCardsCount() - 1);

        v.animate()
         .x(finalPos.left)
         .y(finalPos.top)
         .setDuration(animationDuration)
         .setListener(new AnimatorFinishListener(animator -> endAction.call()))
         .start();
    }

    /**
     * Brings the dragged bottom card to the front. Its x path runs from the current x to
     * MOVE_DISTANCE widths past the slot's left edge and back to that edge. It scales to the index
     * 0 scale, and its elevation list holds the current value twice, then the front value twice.
     * decrementPositionAnimation starts the other cards' moves at the same time.
     */
    private void startPrevAnimation(View v, boolean onRight, final Action0 endAction) {
        setState(3);

        Rect finalPos = getViewRect(v, 0);
        float moveToX;

        if (onRight) {
            moveToX = finalPos.left + v.getWidth() * MOVE_DISTANCE;
        } else {
            moveToX = finalPos.left - v.getWidth() * MOVE_DISTANCE;
        }

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new AbsMoveAnimation(v,
                                                       new float[]{v.getX(), moveToX, finalPos.left},
                                                       new float[]{v.getY(), finalPos.top}));
        animationSet.addAnimation(new ScalePathAnimation(v, scaleForIndex(0)));
        animationSet.addAnimation(new ElevateAnimation(v,
                                                       new float[]{ViewCompat.getElevation(v),
                                                                   ViewCompat.getElevation(v),
                                                                   elevationForIndex(0),
                                                                   elevationForIndex(0)}));
        animationSet.setDuration(animationDuration);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setAnimationListener(new AnimationEndListener(animation -> endAction.call()));
        v.startAnimation(animationSet);

        decrementPositionAnimation();
    }

    /**
     * Animates every attached card except the one at the last deck index one index deeper,
     * interpolating scale, elevation and y while x stays where it is. With 3 cards, index 0 goes
     * to 1 and index 1 goes to 2. These view animations only change drawing; the layout after the
     * end action sets the real positions.
     */
    private void decrementPositionAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            View child      = getChildAt(i);
            int  adapterPos = getPosition(child);
            int  origPos    = getLayoutPosition(adapterPos);

            if (adapterPos == positionOfIndex(getCardsCount() - 1)) {
                continue;
            }
            Rect initialPos = getViewRect(child, origPos);
            Rect finalPos   = getViewRect(child, origPos + 1);

            float[] scales     = {scaleForIndex(origPos), scaleForIndex(origPos + 1)};
            float[] elevations = {elevationForIndex(origPos), elevationForIndex(origPos + 1)};
            float[] yCoords    = {initialPos.top, finalPos.top};

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(new ScalePathAnimation(child, scales));
            animationSet.addAnimation(new ElevateAnimation(child, elevations));
            animationSet.addAnimation(new AbsMoveAnimation(child, new float[]{child.getX()}, yCoords));
            // Neighbours run linearly for 90 percent of the swiped card's time, 135 ms with the
            // default 150, so they settle before the swiped card's animation ends.
            animationSet.setDuration((long) (animationDuration * 0.9f));
            animationSet.setInterpolator(new LinearInterpolator());
            child.startAnimation(animationSet);
        }
    }

    /**
     * Sends the top card to the back after a rightward swipe. Its x path runs past the back slot's
     * left edge by MOVE_DISTANCE widths and back to that edge. It shrinks to the last index's
     * scale, and its elevation drops to that index's value. incrementPositionAnimation starts
     * moving each other card one index forward at the same time.
     */
    private void startNextAnimation(View v, boolean onRight, final Action0 endAction) {
        setState(3);

        Rect finalPos = getViewRect(v, getCardsCount() - 1);
        float moveToX;

        if (onRight) {
            moveToX = finalPos.left + v.getWidth() * MOVE_DISTANCE;
        } else {
            moveToX = finalPos.left - v.getWidth() * MOVE_DISTANCE;
        }

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new AbsMoveAnimation(v,
                                                       new float[]{v.getX(), moveToX, finalPos.left},
                                                       new float[]{v.getY(), finalPos.top}));
        animationSet.addAnimation(new ScalePathAnimation(v, scaleForIndex(getCardsCount() - 1)));
        animationSet.addAnimation(new ElevateAnimation(v,
                                                       new float[]{ViewCompat.getElevation(v),
                                                                   ViewCompat.getElevation(v),
                                                                   elevationForIndex(getCardsCount() - 1),
                                                                   elevationForIndex(getCardsCount() - 1)}));
        animationSet.setDuration(animationDuration);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setAnimationListener(new AnimationEndListener(animation -> endAction.call()));
        v.startAnimation(animationSet);

        incrementPositionAnimation();
    }

    /**
     * Moves every card except the current top one one index closer to the front. With 3 cards,
     * index 2 goes to 1 and index 1 goes to 0.
     */
    private void incrementPositionAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            View child      = getChildAt(i);
            int  adapterPos = getPosition(child);
            int  origPos    = getLayoutPosition(adapterPos);

            if (adapterPos == topCard) {
                continue;
            }

            Rect initialPos = getViewRect(child, origPos);
            Rect finalPos   = getViewRect(child, origPos - 1);

            float[] scales     = {scaleForIndex(origPos), scaleForIndex(origPos - 1)};
            float[] elevations = {elevationForIndex(origPos), elevationForIndex(origPos - 1)};
            float[] yCoords    = {initialPos.top, finalPos.top};

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(new ScalePathAnimation(child, scales));
            animationSet.addAnimation(new ElevateAnimation(child, elevations));
            animationSet.addAnimation(new AbsMoveAnimation(child, new float[]{child.getX()}, yCoords));
            animationSet.setDuration((long) (animationDuration * 0.9f));
            animationSet.setInterpolator(new LinearInterpolator());
            child.startAnimation(animationSet);
        }
    }

    /**
     * The view is added through addDisappearingView so RecyclerView can animate it out. It is then
     * placed and transformed at the deck index its adapter position maps to.
     */
    private void layoutDisappearingView(View disappearingChild) {
        addDisappearingView(disappearingChild);
        layoutChildView(disappearingChild);
        applyPositionToChild(disappearingChild);
    }

    /**
     * Places one view for each deck index from 0 to getCardsCount() - 1. It reuses a cached
     * attached view for the wanted adapter position, or asks the recycler otherwise, then sets
     * scale and elevation for that index. Cached views are keyed by positionOfIndex of their child
     * index, which assumes child i sits at deck index i. Cached views that are not reused are
     * recycled at the end.
     */
    private void fillDeck(RecyclerView.Recycler recycler, RecyclerView.State state, SparseIntArray removedCache) {
        final SparseArray<View> viewCache = new SparseArray<>(getChildCount());
        if (getChildCount() != 0) {
            /*
             * Cache all views by their existing position, before updating counts
             */
            for (int i = 0; i < getChildCount(); i++) {
                int index = positionOfIndex(i);
                viewCache.put(index, getChildAt(i));
            }
            /*
             * Temporarily detach all views.
             * Views we still need will be added back at the proper index.
             */
            for (int i = 0; i < viewCache.size(); i++) {
                detachView(viewCache.valueAt(i));
            }
        }
        for (int i = 0; i < getCardsCount(); i++) {
            /*
             * Make sure we always prefer cached views.
             */
            View view;
            int  pos             = positionOfIndex(i);
            int  removedCacheSize = 0;
            if (state.isPreLayout()) {
                /*
                 * During pre-layout, the wanted position is shifted back by the
                 * number of off-screen removals that happened before it.
                 */
                int newPos = pos;
                //Decrement position for more correct view candidate
                for (int j = 0; j < removedCache.size(); j++) {
                    // Example: pos 4 with off-screen removals recorded at 1 and 2 gives newPos 2,
                    // so removedCacheSize is 2 and the view for position 2 is used.
                    if (removedCache.valueAt(j) == REMOVE_INVISIBLE && removedCache.keyAt(j) < pos) {
                        newPos--;
                    }
                }
                //Adjust position for removal, if views are getting removed
                removedCacheSize = pos - newPos;
                pos = pos - removedCacheSize;
            }

            // Positions outside the current item count get no view, including negative ones
            // produced by the pre-layout shift.
            if (pos < 0 || pos >= state.getItemCount()) {
                continue;
            }

            view = viewCache.get(pos);
            if (view == null) {
                view = recycler.getViewForPosition(pos);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                // New views are measured and laid out here. Reused cached views keep their earlier
                // layout and only have their transform reset below.
                layoutChildView(view);
            } else {
                //Re-attach the cached view at its new index.
                attachView(view);
                viewCache.remove(pos);
            }
            applyPositionToChild(view);

            //Doing this after applying transformation so it is applied to disappearing views too
            if (state.isPreLayout()) {
                layoutAppearingViews(recycler, pos, removedCache.size(), removedCacheSize);
            }
        }
        for (int i = 0; i < viewCache.size(); i++) {
            recycler.recycleView(viewCache.valueAt(i));
        }
    }

    /**
     * Adds views for positions pos + 1 through pos + extraCount that exist in the adapter and
     * gives them deck scale and elevation. This puts cards that slide in after a removal into the
     * pre-layout. extraCount is the size of the whole removal map, visible and off-screen entries
     * alike, and nothing happens when it is below 1.
     */
    private void layoutAppearingViews(RecyclerView.Recycler recycler, int pos, int extraCount, int removedCount) {
        if (extraCount < 1) {
            return;
        }

        //Add appearing views that follow the requested position
        for (int i = 1; i <= extraCount; i++) {
            //Grab the next position after the requested index
            int   adapterPos = pos + i;
            if (adapterPos < 0 || adapterPos >= getItemCount()) {
                continue;
            }
            View appearing  = recycler.getViewForPosition(adapterPos);
            addView(appearing);
            applyPositionToChild(appearing);
        }
    }

    /**
     * The child must already be measured, because getViewRect uses its decorated measured size.
     */
    private void layoutChildView(View view) {
        int  adapterPos = getPosition(view);
        int  origPos    = getLayoutPosition(adapterPos);
        Rect pos        = getViewRect(view, origPos);
        layoutDecorated(view, pos.left, pos.top, pos.right, pos.bottom);
    }

    /**
     * Translation is cleared because the drag code moves cards with setX and setY, which work
     * through translation. Scale and elevation then come from the deck index.
     */
    private void applyPositionToChild(View view) {
        int   adapterPos = getPosition(view);
        int   origPos    = getLayoutPosition(adapterPos);
        float scale      = scaleForIndex(origPos);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setScaleX(scale);
        view.setScaleY(scale);
        ViewCompat.setElevation(view, elevationForIndex(origPos));
    }

    /**
     * Inverse of positionOfIndex: the forward distance from topCard to the adapter position, with
     * wrapping. With topCard 4 and 5 items, position 1 gives 5 + 1 - 4 = 2.
     */
    private int getLayoutPosition(int adapterPosition) {
        return adapterPosition >= topCard ? adapterPosition - topCard : getItemCount() + adapterPosition - topCard;
    }

    /**
     * Every index shares one horizontally centred left edge. Only top changes: the vertically
     * centred top, plus the index's downward shift, plus the child's top margin from its percent
     * params measured against its own height. Example: a parent 1200 px high and a card 1000 px
     * high at index 2 give 100 + about 70, plus the margin.
     */
    private Rect getViewRect(View v, int position) {
        int width       = getDecoratedMeasuredWidth(v);
        int height      = getDecoratedMeasuredHeight(v);

        PercentParams lp = (PercentParams) v.getLayoutParams();
        float topMargin = lp.percent()
                .margin_top
                .getSizeInPixel(v.getContext(), height);

        int left = (getWidth() - width) / 2;
        int top  = (int) ((getHeight() - height) / 2 + yDeltaForIndex(height, position) + topMargin);

        return new Rect(left, top, left + width, top + height);
    }

    /**
     * Shifts a card down by 1.4 times the height it loses to scaling, so deeper cards sit
     * progressively lower. With height 1000, index 1 moves about 35 px.
     */
    private float yDeltaForIndex(int measuredHeight, int index) {
        return (1 - scaleForIndex(index)) * measuredHeight * 1.4f;
    }

    /**
     * Scale is 1 at index 0 and falls by about 2.5 percent per index at first (0.975, then 0.950).
     * It approaches 0.5 but never drops below it, because tanh stays under 1.
     */
    private float scaleForIndex(int index) {
        return (float) (1 - Math.tanh(index * 0.05) / 2);
    }

    /**
     * The front card gets the highest elevation: with 3 cards, indices 0, 1 and 2 get 6, 4 and 2.
     */
    private float elevationForIndex(int origPos) {
        return (getCardsCount() - origPos) * 2;
    }
}
