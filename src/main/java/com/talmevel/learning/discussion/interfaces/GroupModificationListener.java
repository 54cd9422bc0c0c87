/*
 * Callback for a changed list of member ids in a group, plus a lookup from id to name.
 */
package com.talmevel.learning.discussion.interfaces;

import java.util.ArrayList;

/**
 * A group update listener
 */
public interface GroupModificationListener {
    void groupModified(String groupId,ArrayList<String> members);
    String fetchNameById(String id);
}
