package com.talmevel.learning.discussion.interfaces;

import com.talmevel.learning.discussion.model.Chat;

/**
 * Listener to manage chat item click
 */
public interface ChatItemClickListener {
    /**
     * Receives the clicked chat together with its position in the list.
     */
    void onChatItemClick(Chat chat, int position);
}
