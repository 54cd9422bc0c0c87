/*
 * Holds the rendered HTML title of a post, read by Gson from "title.rendered".
 */
package com.talmevel.learning.api.models.posts.post;

import com.google.gson.annotations.SerializedName;

public class Title {

    @SerializedName("rendered")
    private String rendered;

    public String getRendered() {
        return rendered;
    }
}
