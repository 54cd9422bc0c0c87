/*
 * Lets a model carry its document ID outside stored fields, set fluently via withId.
 */
package com.talmevel.learning.model;

import com.google.firebase.firestore.Exclude;

public class ModelBaseID {

    @Exclude
    public String ModelBaseID;

    @SuppressWarnings("unchecked")
    public <T extends ModelBaseID> T withId(final String id) {
        this.ModelBaseID = id;
        return (T) this;
    }
}
