/*
 * Item animator that applies deck adds, removals and changes instantly by setting alpha instead of
 * animating. Adds and removals are queued until RecyclerView calls runPendingAnimations, changes
 * complete inside animateChange, and moves are declined. Because nothing spans frames, isRunning
 * is always false and the end methods have nothing to cancel.
 */
package com.allatra.ui.views.deck;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

public class DeckItemAnimator extends SimpleItemAnimator {

    /**
     * Holders waiting for runPendingAnimations; both lists are emptied after each run.
     */
    private List<RecyclerView.ViewHolder> toRemoveList;
    private List<RecyclerView.ViewHolder> toAddList;

    public DeckItemAnimator() {
        toAddList = new ArrayList<>();
        toRemoveList = new ArrayList<>();
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder viewHolder) {
        toRemoveList.add(viewHolder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder viewHolder) {
        toAddList.add(viewHolder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder viewHolder, int fromX, int fromY, int toX, int toY) {
        // Returning false tells RecyclerView no pending animation was scheduled for this move.
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldViewHolder, RecyclerView.ViewHolder newViewHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // Start and finish are dispatched back to back so RecyclerView can release the old holder
        // at once; the old view is hidden and the new one shown.
        dispatchChangeStarting(oldViewHolder, true);
        dispatchChangeStarting(newViewHolder, false);
        oldViewHolder.itemView.setAlpha(0f);
        newViewHolder.itemView.setAlpha(1f);
        dispatchChangeFinished(oldViewHolder, true);
        dispatchChangeFinished(newViewHolder, false);
        return true;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
    }

    @Override
    public void endAnimations() {
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Removals are processed before additions, each holder getting its start and finish
        // dispatch around the alpha change.
        for (RecyclerView.ViewHolder viewHolder : toRemoveList) {
            dispatchRemoveStarting(viewHolder);
            viewHolder.itemView.setAlpha(0f);
            dispatchRemoveFinished(viewHolder);
        }
        for (RecyclerView.ViewHolder viewHolder : toAddList) {
            dispatchAddStarting(viewHolder);
            viewHolder.itemView.setAlpha(1f);
            dispatchAddFinished(viewHolder);
        }
        // Clearing keeps holders from being dispatched again on the next run.
        toRemoveList.clear();
        toAddList.clear();
    }
}
