package com.talmevel.learning.api.models.posts.post;

import com.google.gson.annotations.SerializedName;

/**
 * HTML content of a post or a comment.
 */
public class Content {

    @SerializedName("rendered")
    private String rendered;

    public Content(String rendered) {
        this.rendered = rendered;
    }

    public String getRendered() {
        return rendered;
    }
}
