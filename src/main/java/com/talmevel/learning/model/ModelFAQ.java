package com.talmevel.learning.model;

/**
 * A question from Firestore; the description is HTML.
 */
public class ModelFAQ {

    String title, description;

    public ModelFAQ() {
        // do not delete this is default constructor
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
