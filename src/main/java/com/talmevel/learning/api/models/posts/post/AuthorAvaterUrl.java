package com.talmevel.learning.api.models.posts.post;

import com.google.gson.annotations.SerializedName;

/**
 * A comment author's avatar; of the sizes WordPress gives, the 96 px one is used.
 */
public class AuthorAvaterUrl {

    @SerializedName("96")
    private String sourceUrl;

    public AuthorAvaterUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }
}
