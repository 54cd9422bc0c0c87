package com.talmevel.learning.model;

import java.util.Date;

/**
 * An announcement or a useful website from Firestore. id is the post an announcement opens
 * (0 for none); link is a website's address; order sorts the websites.
 */
public class ModelApp {

    String title, link;
    Date timestamp;
    int id, order;

    public ModelApp() {
        // do not delete this is default constructor
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
