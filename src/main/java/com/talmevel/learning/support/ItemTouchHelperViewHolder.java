package com.talmevel.learning.support;

/**
 * Callbacks a view holder receives around a swipe or drag gesture.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when the item has been selected (i.e. when the user starts to swipe or drag an item).
     */
    void onItemSelected();

    /**
     * Called when the item is cleared.
     */
    void onItemClear();
}
