package com.talmevel.learning.api.models.posts.post;

import com.google.gson.annotations.SerializedName;

/**
 * One post with its content and links (wp/v2/posts/{id} with _embed).
 */
public class PostDetails extends Post {

    @SerializedName("content")
    private Content content;
    @SerializedName("_links")
    private Links links;

    public Content getContent() {
        return content;
    }

    public Links getLinks() {
        return links;
    }
}
