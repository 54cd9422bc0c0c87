package com.talmevel.learning.support;

import android.view.View;

//on click listener for recyclerview items
public interface ListItemClickListener {
    /**
     * Passes the clicked position together with the view that was tapped.
     */
    void onItemClick(int position, View v);
}
