/*
 * Maps the JSON path media_details.sizes.full.source_url of a post's embedded featured media. The
 * full-size image URL is reached through three nested getters, and each getter returns null when
 * its JSON key is absent.
 */
package com.talmevel.learning.api.models.posts.post;

import com.google.gson.annotations.SerializedName;

public class WpFeaturedMedia {

    @SerializedName("media_details")
    private MediaDetails mediaDetails;

    public MediaDetails getMediaDetails() {
        return mediaDetails;
    }

    public static class MediaDetails {
        @SerializedName("sizes")
        private Sizes sizes;

        public Sizes getSizes() {
            return sizes;
        }
    }

    public static class Sizes {
        @SerializedName("full")
        private FullSize fullSize;

        public FullSize getFullSize() {
            return fullSize;
        }
    }

    public static class FullSize {
        @SerializedName("source_url")
        private String sourceUrl;

        public String getSourceUrl() {
            return sourceUrl;
        }
    }
}
