/*
 * Lays out adapter items as a stack of cards. The card at topCard sits at deck index 0, and each
 * following adapter position, wrapping past the end, sits one index deeper: smaller, lower on
 * screen and with less elevation. onLayoutChildren only runs while state is idle (1). onDragEnd
 * switches to animating (3), plays view animations, and in their end callback moves topCard,
 * returns to idle and notifies the adapter, so a fresh layout places every card. Index/position
 * mapping, scale, elevation and vertical offset all come from shared helpers at the bottom, and
 * the listener hears every state and top-card change.
 */
package com.allatra.libui.views.deck;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;

import com.allatra.libui.animation.AbsMoveAnimation;
import com.allatra.libui.animation.AnimationEndListener;
import com.allatra.libui.animation.AnimatorFinishListener;
import com.allatra.libui.animation.ElevateAnimation;
import com.allatra.libui.animation.ScalePathAnimation;
import com.allatra.libui.views.percent.PercentParams;
import com.allatra.libui.views.recycler.PercentRecyclerView;

import java.util.HashSet;
import java.util.List;

import rx.functions.Action0;

public class DeckLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Markers stored in the pre-layout removedCache. VISIBLE marks attached views flagged removed,
     * and INVISIBLE marks positions in the changed range. Only INVISIBLE entries shift positions
     * in fillDeck.
     */
    private static final int REMOVE_VISIBLE = 0;
    private static final int REMOVE_INVISIBLE = 1;

    /**
     * Fraction of card width a drag must exceed to change the top card. On a 400 px card, 60 px
     * (0.15) springs back and 80 px (0.2) switches.
     */
    private static final float THRESHOLD = 0.175f;
    /**
     * How far past its resting left edge, in card widths, a switched card flies before settling;
     * 1.1 × 400 px puts it 440 px to the side.
     */
    private static final float MOVE_DISTANCE = 1.1f;
    private DeckStateListener stateListener;
    /**
     * Milliseconds for the switching and return animations; the other cards use 90% of it.
     */
    private long animationDuration = 150;

    // 1: idle, 2: dragging, 3: animating
    private int state = 1;
    /**
     * Adapter position shown at deck index 0, kept in [0, itemCount) by the wrap in
     * onLayoutChildren and by increment/decrement.
     */
    private int topCard = 0;

    /**
     * Requested deck depth; getCardsCount caps it at the item count.
     */
    private int cardsCount = 3;

    /**
     * Range read in pre-layout to build REMOVE_INVISIBLE entries; reset to zero on each real
     * layout.
     */
    private int firstChangedPosition;
    private int changedPositionCount;

    public DeckLayoutManager(DeckStateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Skips layout while dragging or animating, so cards moved by touch or animation are not
        // reset mid-gesture.
        if (this.state != 1) {
            return;
        }
        // With no items, every attached card is scrapped and nothing is laid out.
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            return;
        }
        if (getChildCount() == 0 && state.isPreLayout()) {
            return;
        }
        // Real layout only: if removals left topCard out of range it wraps, e.g. topCard 5 with 4
        // items becomes 1, and the listener is told.
        if (!state.isPreLayout()) {
            changedPositionCount = 0;
            firstChangedPosition = 0;
            if (topCard >= getItemCount()) {
                topCard = topCard % getItemCount();
                stateListener.onTopCardChanged(topCard);
            }
        }
        if (getChildCount() == 0) {
            View scrap = recycler.getViewForPosition(0);
            addView(scrap);
            measureChildWithMargins(scrap, 0, 0);
            getDecoratedMeasuredWidth(scrap);
            getDecoratedMeasuredHeight(scrap);
            detachAndScrapView(scrap, recycler);
        }

        SparseIntArray removedCache = null;
        // Pre-layout records the layout positions of attached views the adapter flagged removed,
        // for fillDeck and layoutAppearingViews.
        if (state.isPreLayout()) {
            removedCache = new SparseIntArray(getChildCount());
            for (int i = 0; i < getChildCount(); i++) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) getChildAt(i).getLayoutParams();
                if (lp.isItemRemoved()) {
                    removedCache.put(lp.getViewLayoutPosition(), REMOVE_VISIBLE);
                }
            }
            if (removedCache.size() == 0 && changedPositionCount > 0) {
                for (int i = firstChangedPosition; i < (firstChangedPosition + changedPositionCount); i++) {
                    removedCache.put(i, REMOVE_INVISIBLE);
                }
            }
        }
        // All cards are scrapped and fillDeck rebuilds the deck from the recycler, so each layout
        // places every card anew.
        detachAndScrapAttachedViews(recycler);

        fillDeck(recycler, state, removedCache);

        // After a real layout, scrap views not flagged removed are no longer in the deck. They are
        // added as disappearing views so the item animator can animate them out from their deck
        // rect.
        if (!state.isPreLayout() && !recycler.getScrapList().isEmpty()) {
            List<RecyclerView.ViewHolder> scrapList = recycler.getScrapList();
            HashSet<View> disappearingViews = new HashSet<>(scrapList.size());

            for (RecyclerView.ViewHolder holder : scrapList) {
                final View child = holder.itemView;
                final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                if (!lp.isItemRemoved()) {
                    disappearingViews.add(child);
                }
            }

            for (View child : disappearingViews) {
                layoutDisappearingView(child);
            }
        }
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // A new adapter starts the deck again from position 0 and reports it.
        removeAllViews();
        topCard = 0;
        stateListener.onTopCardChanged(topCard);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Only PercentParams are accepted because getViewRect casts the params to read the top
        // margin.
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
        this.animationDuration = duration;
    }

    public void setCardsCount(int cardsCount) {
        this.cardsCount = cardsCount;
    }

    public int getCardsCount() {
        // Effective deck depth, never more than the item count: 3 requested with 2 items gives 2,
        // and 0 items gives 0.
        return Math.min(cardsCount, getItemCount());
    }

    /**
     * Decides the outcome of a drag from how far the card's X has moved from the index-0 rest
     * rect, as a fraction of its width. Below THRESHOLD, or in a one-card deck, the card returns.
     * A right drag sends the top card to the back and advances topCard, and a left drag brings the
     * card to the front and steps topCard back. Each completion callback restores idle and calls
     * notifyDataSetChanged so onLayoutChildren lays out the deck again.
     */
    public void onDragEnd(final RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder) {
        Rect defaultRect = getViewRect(viewHolder.itemView, 0);
        float widthOffset = (viewHolder.itemView.getX() - defaultRect.left) / viewHolder.itemView.getWidth();
        boolean isRight = widthOffset > 0;
        if (Math.abs(widthOffset) < THRESHOLD || getCardsCount() == 1) {
            startReturnAnimation(viewHolder.itemView, isRight, () -> setState(1));
        } else {
            if (widthOffset > 0) {
                startNextAnimation(viewHolder.itemView, isRight, () -> {
                    incrementTopCard();
                    setState(1);
                    adapter.notifyDataSetChanged();
                });
            } else {
                startPrevAnimation(viewHolder.itemView, isRight, () -> {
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
     * Maps a deck index to an adapter position, wrapping once. With topCard 4 and 5 items, index 2
     * gives 6 and then 1. Valid for indexes below the item count.
     */
    public int positionOfIndex(int index) {
        int n = topCard + index;
        return n >= getItemCount() ? n - getItemCount() : n;
    }

    public int getState() {
        return state;
    }

    /**
     * Every state change, including those from the touch handler, is forwarded to the listener.
     */
    public void setState(int state) {
        this.state = state;
        stateListener.onStateChanged(state);
    }

    private void incrementTopCard() {
        // Wraps to 0 past the last item, e.g. 4 of 5 becomes 0.
        topCard = topCard + 1 >= getItemCount() ? 0 : topCard + 1;
        stateListener.onTopCardChanged(topCard);
    }

    private void decrementTopCard() {
        // Wraps from 0 to the last item, e.g. 0 of 5 becomes 4.
        topCard = topCard == 0 ? getItemCount() - 1 : topCard - 1;
        stateListener.onTopCardChanged(topCard);
    }

    /**
     * Slides the dragged card back to its rest rect. That is index 0 for a right drag (the top
     * card) and the last index for a left drag (the bottom card), matching which card the touch
     * handler moves.
     */
    private void startReturnAnimation(final View view, boolean isRight, Action0 endListener) {
        setState(3);
        final Rect defaultRect = getViewRect(view, isRight ? 0 : getCardsCount() - 1);

        view.animate()
            .x(defaultRect.left)
            .y(defaultRect.top)
            .setDuration(animationDuration)
            .setListener(new AnimatorFinishListener(animator -> endListener.call()))
            .start();
    }

    /**
     * Plays the left-swipe switch on the bottom card. X keyframes go from its current X out to
     * outX and back to the index-0 left, Y goes to the index-0 top, and scale and elevation head
     * to index-0 values. The other cards shift one index deeper at the same time.
     */
    private void startPrevAnimation(View view, boolean isRight, Action0 endListener) {
        setState(3);
        final Rect defaultRect = getViewRect(view, 0);
        // Example: left 100 and width 400 with a left drag give outX = 100 − 440 = −340.
        final float outX = isRight ? defaultRect.left + view.getWidth() * MOVE_DISTANCE :
            defaultRect.left - view.getWidth() * MOVE_DISTANCE;

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new AbsMoveAnimation(view,
            new float[]{view.getX(), outX, defaultRect.left},
            new float[]{view.getY(), defaultRect.top}));

        animationSet.addAnimation(
            new ScalePathAnimation(view,
                scaleForIndex(0)));

        animationSet.addAnimation(new ElevateAnimation(view,
            new float[]{
                ViewCompat.getElevation(view),
                ViewCompat.getElevation(view),
                elevationForIndex(0),
                elevationForIndex(0)
            }));

        animationSet.setDuration(animationDuration);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setAnimationListener(new AnimationEndListener(animation -> endListener.call()));
        view.startAnimation(animationSet);

        // Started right after the dragged card's animation so both run together; state is already
        // 3, which blocks layout until the end callback.
        decrementPositionAnimation();
    }

    /**
     * Moves every card except the one at the last index, which is switching to the front, one
     * index deeper. Scale, elevation and top go from index to index+1 values while X stays put,
     * over 90% of animationDuration, e.g. 135 ms for 150.
     */
    private void decrementPositionAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int adapterPos = getPosition(view);
            int index = getLayoutPosition(adapterPos);
            if (adapterPos != positionOfIndex(getCardsCount() - 1)) {
                Rect startRect = getViewRect(view, index);
                Rect endRect = getViewRect(view, index + 1);

                float[] scale = new float[]{scaleForIndex(index), scaleForIndex(index + 1)};
                float[] elevation = new float[]{elevationForIndex(index), elevationForIndex(index + 1)};
                float[] vertical = new float[]{startRect.top, endRect.top};

                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(new ScalePathAnimation(view, scale));
                animationSet.addAnimation(new ElevateAnimation(view, elevation));
                animationSet.addAnimation(new AbsMoveAnimation(view,
                    new float[]{view.getX()},
                    vertical));
                animationSet.setDuration((long) (animationDuration * 0.9f));
                animationSet.setInterpolator(new LinearInterpolator());
                view.startAnimation(animationSet);
            }
        }
    }

    /**
     * Mirror of startPrevAnimation for a right swipe: the top card flies out to outX and settles
     * in the last-index rect with that index's scale and elevation, while
     * incrementPositionAnimation moves the rest one index forward.
     */
    private void startNextAnimation(View view, boolean isRight, Action0 endListener) {
        setState(3);
        final Rect defaultRect = getViewRect(view, getCardsCount() - 1);
        final float outX = isRight ? defaultRect.left + view.getWidth() * MOVE_DISTANCE :
            defaultRect.left - view.getWidth() * MOVE_DISTANCE;

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new AbsMoveAnimation(view,
            new float[]{view.getX(), outX, defaultRect.left},
            new float[]{view.getY(), defaultRect.top}));

        animationSet.addAnimation(
            new ScalePathAnimation(view,
                scaleForIndex(getCardsCount() - 1)));

        animationSet.addAnimation(new ElevateAnimation(view,
            new float[]{
                ViewCompat.getElevation(view),
                ViewCompat.getElevation(view),
                elevationForIndex(getCardsCount() - 1),
                elevationForIndex(getCardsCount() - 1)
            }));

        animationSet.setDuration(animationDuration);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setAnimationListener(new AnimationEndListener(animation -> endListener.call()));
        view.startAnimation(animationSet);

        incrementPositionAnimation();
    }

    /**
     * Moves every card except topCard, which is going to the back, one index forward; the index−1
     * values make each card grow, rise and gain elevation.
     */
    private void incrementPositionAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int adapterPos = getPosition(view);
            int index = getLayoutPosition(adapterPos);
            if (adapterPos != topCard) {
                Rect startRect = getViewRect(view, index);
                Rect endRect = getViewRect(view, index - 1);

                float[] scale = new float[]{scaleForIndex(index), scaleForIndex(index - 1)};
                float[] elevation = new float[]{elevationForIndex(index), elevationForIndex(index - 1)};
                float[] vertical = new float[]{startRect.top, endRect.top};

                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(new ScalePathAnimation(view, scale));
                animationSet.addAnimation(new ElevateAnimation(view, elevation));
                animationSet.addAnimation(new AbsMoveAnimation(view,
                    new float[]{view.getX()},
                    vertical));
                animationSet.setDuration((long) (animationDuration * 0.9f));
                animationSet.setInterpolator(new LinearInterpolator());
                view.startAnimation(animationSet);
            }
        }
    }

    /**
     * Adds a scrap view as disappearing and places it at its deck rect with its index's scale and
     * elevation, so its removal animates from there.
     */
    private void layoutDisappearingView(View child) {
        addDisappearingView(child);
        layoutChildView(child);
        applyPositionToChild(child);
    }

    /**
     * Places one view per deck index from 0 to getCardsCount()−1. Any attached children are
     * detached and kept by adapter position for reuse, and positions not refilled are recycled at
     * the end. In pre-layout, each position is shifted down by the number of REMOVE_INVISIBLE
     * entries below it, and views expected to appear are added. removedCache is only read in
     * pre-layout, where onLayoutChildren always creates it.
     */
    private void fillDeck(RecyclerView.Recycler recycler, RecyclerView.State state, SparseIntArray removedCache) {
        SparseArray<View> removedViews = new SparseArray<>(getChildCount());
        if (getChildCount() != 0) {
            for (int i = 0; i < getChildCount(); i++) {
                int position = positionOfIndex(i);
                View view = getChildAt(i);
                removedViews.put(position, view);
            }
            for (int i = 0; i < removedViews.size(); i++) {
                detachView(removedViews.valueAt(i));
            }
        }

        for (int i = 0; i < getCardsCount(); i++) {
            int position = positionOfIndex(i);
            int removedCache_clearPos = 0;

            if (state.isPreLayout()) {
                int offsetPositionDelta = 0;
                for (int offset = 0; offset < removedCache.size(); offset++) {
                    int removedPosition = removedCache.keyAt(offset);
                    // Example: entries 0 and 1 marked REMOVE_INVISIBLE with position 3 give delta
                    // −2, so position 1 is laid out.
                    if (removedCache.valueAt(offset) == REMOVE_INVISIBLE && removedPosition < position) {
                        offsetPositionDelta--;
                    }
                }
                removedCache_clearPos = -offsetPositionDelta;
                position += offsetPositionDelta;
            }


            View view;
            // Positions outside the state's item count are skipped, leaving that deck slot empty.
            if (position < 0 || position >= state.getItemCount()) {
                continue;
            }

            view = removedViews.get(position);
            // A new view is measured and laid out at its rect; a reused view is only reattached
            // and keeps its previous frame.
            if (view == null) {
                view = recycler.getViewForPosition(position);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                layoutChildView(view);
            } else {
                attachView(view);
                removedViews.remove(position);
            }

            // Scale and elevation are applied, and any drag translation is cleared, for both new
            // and reused views.
            applyPositionToChild(view);

            if (state.isPreLayout()) {
                layoutAppearingViews(recycler, position, removedCache.size(), removedCache_clearPos);
            }
        }

        //Recycle any detached views that were not reattached above
        for (int i = 0; i < removedViews.size(); i++) {
            recycler.recycleView(removedViews.valueAt(i));
        }
    }

    /**
     * Adds views for the extraCount positions after referenceIndex, skipping those outside the
     * adapter, so items that slide into the deck after a removal exist in pre-layout. They are not
     * measured or laid out here.
     */
    private void layoutAppearingViews(RecyclerView.Recycler recycler, int referenceIndex, int extraCount, int removedCache) {
        //Nothing to do...
        if (extraCount < 1) {
            return;
        }

        for (int extra = 1; extra <= extraCount; extra++) {
            //Grab the next position after the reference
            final int extraPosition = referenceIndex + extra;
            if (extraPosition < 0 || extraPosition >= getItemCount()) {
                //Can't do anything with this
                continue;
            }
            //Obtain additional position views that we expect to appear
            //as part of the animation;
            View appearing = recycler.getViewForPosition(extraPosition);
            addView(appearing);
            applyPositionToChild(appearing);
        }
    }

    /**
     * Lays the child out at the rect of its current deck index, derived from its adapter position.
     */
    private void layoutChildView(View child) {
        Rect rect = getViewRect(child, getLayoutPosition(getPosition(child)));
        layoutDecorated(child, rect.left, rect.top, rect.right, rect.bottom);
    }

    private void applyPositionToChild(View child) {
        // Translation is reset because the touch handler moves cards with setX/setY, which change
        // translation; the laid-out frame is the rest position.
        int position = getLayoutPosition(getPosition((child)));
        float scale = scaleForIndex(position);
        child.setTranslationX(0);
        child.setTranslationY(0);
        child.setScaleX(scale);
        child.setScaleY(scale);
        ViewCompat.setElevation(child, elevationForIndex(position));
    }

    private int getLayoutPosition(int position) {
        // Inverse of positionOfIndex: with topCard 4 and 5 items, position 1 maps to 5 + 1 − 4 =
        // 2.
        return position >= topCard ?
            position - topCard : getItemCount() + position - topCard;
    }

    /**
     * Rest rect for a card at a deck index. It is centred horizontally, centred vertically and
     * then pushed down by yDeltaForIndex and the PercentParams top margin; a 1080 px parent and a
     * 900 px card give left 90.
     */
    private Rect getViewRect(View view, int index) {
        int width = getDecoratedMeasuredWidth(view);
        int height = getDecoratedMeasuredHeight(view);
        float margin_top = ((PercentParams) view.getLayoutParams())
            .percent()
            .margin_top
            .getSizeInPixel(view.getContext(), height);
        int left = (getWidth() - width) / 2;
        int top = (int) ((getHeight() - height) / 2 + yDeltaForIndex(height, index) + margin_top);
        return new Rect(left, top, left + width, top + height);
    }

    private float yDeltaForIndex(int height, int index) {
        // Grows with depth: a 1000 px card at index 1 (scale ≈ 0.975) sits about 35 px lower than
        // at index 0.
        return (1 - scaleForIndex(index)) * height * 1.4f;
    }

    private float scaleForIndex(int index) {
        // Gives 1 at index 0, ≈ 0.975 at index 1 and ≈ 0.950 at index 2, approaching 0.5 for deep
        // indexes.
        return (float) (1.0 - Math.tanh(index * 0.05) / 2.0);
    }

    private float elevationForIndex(int index) {
        // The front card is highest: with 3 cards, indexes 0, 1 and 2 give 6, 4 and 2.
        return (getCardsCount() - index) * 2.0f;
    }
}
