/*
 * Holds a post author's display name, which Gson reads from the embedded author JSON.
 */
package com.talmevel.learning.api.models.posts.post;

import com.google.gson.annotations.SerializedName;

public class Author {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
