package com.talmevel.learning.api.models.posts.post;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The "_embedded" part of a post asked for with _embed: authors, featured media and terms (the
 * first list holds the categories, the second the tags).
 */
public class Embedded {

    @SerializedName("author")
    private List<Author> authors = new ArrayList<>();
    @SerializedName("wp:featuredmedia")
    private List<WpFeaturedMedia> wpFeaturedMedias = new ArrayList<>();
    @SerializedName("wp:term")
    private List<List<WpTerm>> wpTerms = new ArrayList<>();

    public List<Author> getAuthors() {
        return authors;
    }

    public List<WpFeaturedMedia> getWpFeaturedMedias() {
        return wpFeaturedMedias;
    }

    public List<List<WpTerm>> getWpTerms() {
        return wpTerms;
    }
}
