package com.talmevel.learning.api.models.posts.post;

import com.google.gson.annotations.SerializedName;
import com.talmevel.learning.utility.AppUtils;

/**
 * A post as the lists get it (wp/v2/posts with _embed).
 */
public class Post {

    @SerializedName("id")
    private Integer id;
    @SerializedName("date")
    private String date;
    @SerializedName("title")
    private Title title;
    @SerializedName("_embedded")
    private Embedded embedded;

    public Integer getID() {
        return id;
    }

    public Title getTitle() {
        return title;
    }

    // The date as WordPress sends it, e.g. "2026-12-10T09:30:00"
    public String getOldDate() {
        return date;
    }

    public String getFormattedDate() {
        return AppUtils.getFormattedDate(date);
    }

    public Embedded getEmbedded() {
        return embedded;
    }
}
