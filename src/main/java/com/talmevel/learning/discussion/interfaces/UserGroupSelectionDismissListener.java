/*
 * Callbacks from a user selection dialog: one receives the chosen users when it closes, the other
 * reports that the selection was dismissed.
 */
package com.talmevel.learning.discussion.interfaces;

import com.talmevel.learning.discussion.model.User;

import java.util.ArrayList;

/**
 * A select users dialog listener
 */
public interface UserGroupSelectionDismissListener {

    void onUserGroupSelectDialogDismiss(ArrayList<User> selectedUsers);

    void selectionDismissed();

}
