/*
 * Receives the deck's interaction state code and each new top-card adapter position.
 */
package com.allatra.ui.views.deck;

public interface DeckStateListener {

    void onStateChanged(int state);

    void onTopCardChanged(int position);
}
