package com.talmevel.learning.model;

/**
 * A sponsor slot: the page it shows on, the file name of its image or video (which starts with the
 * page's prefix), the file's download url and the sponsor's website.
 */
public class ModelSponsor {

    String page, name, url, website;

    public ModelSponsor(String page, String name, String url, String website) {
        this.page = page;
        this.name = name;
        this.url = url;
        this.website = website;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getWebsite() {
        return website;
    }
}
