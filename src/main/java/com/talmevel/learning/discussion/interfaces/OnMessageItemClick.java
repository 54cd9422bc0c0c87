/*
 * Callbacks for a tap and a long press on a message, each given the message and its list position.
 */
package com.talmevel.learning.discussion.interfaces;

import com.talmevel.learning.discussion.model.Message;

/**
 * Manage message item clicks
 */
public interface OnMessageItemClick {
    void OnMessageClick(Message message, int position);

    void OnMessageLongClick(Message message, int position);
}
