package com.talmevel.learning.api.models.posts.post;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The "_links" part of a post; "replies" points at the post's comments.
 */
public class Links {

    @SerializedName("replies")
    private List<Reply> repliesList = new ArrayList<>();

    public List<Reply> getRepliesList() {
        return repliesList;
    }

    public static class Reply {
        @SerializedName("href")
        private String href;

        public String getHref() {
            return href;
        }
    }
}
