package com.talmevel.learning.model;

import com.talmevel.learning.discussion.model.User;

/**
 * The chat record written under User/{id} from the profile screen; the same record as the
 * discussion User.
 */
public class ModelChatUser extends User {

    public ModelChatUser() {
        // do not delete this is default constructor
    }
}
