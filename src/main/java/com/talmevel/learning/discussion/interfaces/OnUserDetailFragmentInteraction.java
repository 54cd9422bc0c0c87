/*
 * Lets a user detail fragment ask its host to switch to a media fragment and to get attachments,
 * either without a filter or by an int filter.
 */
package com.talmevel.learning.discussion.interfaces;

import com.talmevel.learning.discussion.model.Message;

import java.util.ArrayList;

public interface OnUserDetailFragmentInteraction {
    void switchToMediaFragment();
    void getAttachments();
    ArrayList<Message> getAttachments(int filter);
}
