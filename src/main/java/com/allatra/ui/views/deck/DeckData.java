/*
 * Gson-filled settings for a deck recycler view. After the base recycler injection it makes sure
 * an adapter exists, pushes card count and then animation duration into the DeckLayoutManager, and
 * finally signals completion to the adapter.
 */
package com.allatra.ui.views.deck;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.recycler.DataInjectorAdapter;
import com.allatra.ui.views.recycler.PercentRecyclerView;
import com.allatra.ui.views.recycler.RecyclerData;

public class DeckData extends RecyclerData {

    @SerializedName("cardsCount")
    public Integer cardsCount;

    @SerializedName("animationDuration")
    public Long animationDuration;

    public DeckData() {
    }

    @Override
    public void injectData(ViewGroup container, View view) {
        super.injectData(container, view);
        // Returns early when the assertion helper reports true; the casts below need view to be a
        // DeckRecyclerView with a DeckLayoutManager.
        if (Assertions.assertInstanceOf(view, DeckRecyclerView.class)) return;
        DeckRecyclerView deck = (DeckRecyclerView) view;
        DataInjectorAdapter adapter = getAdapter(deck);
        DeckLayoutManager manager = (DeckLayoutManager) deck.getLayoutManager();
        injectCardsCount(manager);
        injectAnimationDuration(manager);
        // Runs only after both manager settings are applied.
        onModifyCompleted(adapter);
    }

    @Override
    protected DataInjectorAdapter getAdapter(PercentRecyclerView view) {
        // An existing adapter is reused and must be a DataInjectorAdapter; otherwise a new
        // DeckAdapter is tied to the view's layout manager and attached.
        if (view.getAdapter() != null) {
            return (DataInjectorAdapter) view.getAdapter();
        } else {
            DeckAdapter adapter = new DeckAdapter((DeckLayoutManager) view.getLayoutManager());
            view.setAdapter(adapter);
            return adapter;
        }
    }

    private void injectAnimationDuration(DeckLayoutManager manager) {
        // A null field leaves the manager's current value untouched; the same holds for cardsCount
        // below.
        if (animationDuration == null) return;
        manager.setAnimationDuration(animationDuration);
    }

    private void injectCardsCount(DeckLayoutManager manager) {
        if (cardsCount == null) return;
        manager.setCardsCount(cardsCount);
    }
}
