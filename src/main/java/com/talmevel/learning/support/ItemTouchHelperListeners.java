package com.talmevel.learning.support;

//use for handling recyclerview item dragging
public interface ItemTouchHelperListeners {
    /**
     * Called with the item's old and new list positions during a drag.
     */
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
