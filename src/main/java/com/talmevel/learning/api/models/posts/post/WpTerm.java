package com.talmevel.learning.api.models.posts.post;

import com.google.gson.annotations.SerializedName;

/**
 * A category or tag of a post.
 */
public class WpTerm {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
