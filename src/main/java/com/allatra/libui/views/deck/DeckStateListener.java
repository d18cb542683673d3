/*
 * Callbacks for deck state (1 idle, 2 dragging, 3 animating) and top-card position changes.
 */
package com.allatra.libui.views.deck;

public interface DeckStateListener {
    void onStateChanged(int state);

    void onTopCardChanged(int topPosition);
}
