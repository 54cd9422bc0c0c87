package com.talmevel.learning.model;

/**
 * A main category of the site as listed in Firestore (WordPress/Data/Category). The document id,
 * set through withId, is the WordPress category id.
 */
public class ModelArticleCategory extends ModelBaseID {

    String title;
    int order;

    public ModelArticleCategory() {
        // do not delete this is default constructor
    }

    public String getId() {
        return ModelBaseID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
