/*
 * Binds deck cards through DataInjectorAdapter with a no-op callback, redirecting the slot of the
 * last visible card to another item.
 */
package com.allatra.ui.views.deck;

import com.allatra.ui.views.recycler.DataInjectorAdapter;

public class DeckAdapter extends DataInjectorAdapter {

    private final DeckLayoutManager layoutManager;

    public DeckAdapter(DeckLayoutManager layoutManager) {
        super(s -> {});
        this.layoutManager = layoutManager;
    }

    @Override
    public void onBindViewHolder(RegistryViewHolder holder, int position) {
        int index = layoutManager.getTopCardAdapterPosition();
        int cardsCount = layoutManager.getCardsCount();
        // With 5 items and top card 0, the back slot binds item 4; with top card 3 it binds item
        // 2.
        int backPosition = layoutManager.positionOfIndex(cardsCount - 1);
        // The back card shows the item preceding the top card, wrapping around.
        if (position == backPosition) {
            index -= 1;
            if (index < 0) {
                index = getItemCount() - 1;
            }
            position = index;
        }
        super.onBindViewHolder(holder, position);
    }
}
