package com.talmevel.learning.discussion.interfaces;

/**
 * Receiving user interaction with contextual mode.
 */
public interface ContextualModeInteractor {
    /**
     * Start Contextual mode<p>
     */
    void enableContextualMode();

    boolean isContextualMode();

    /**
     * Receives the number of currently selected items.
     */
    void updateSelectedCount(int count);
}
