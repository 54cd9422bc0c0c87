package com.talmevel.learning.model;

import com.talmevel.learning.utility.AppUtils;

/**
 * A row of a local list: a bookmarked post (postId, title, image, category, date), a selectable
 * category (categoryId, title) or a YouTube video (title, videoId).
 */
public class ModelBase {

    int postId, categoryId;
    String postTitle, postImageUrl, postCategory, postDate;
    String title, videoId;

    public ModelBase() {
    }

    /**
     * A bookmarked post; postDate is the site's date text ("yyyy-MM-dd'T'HH:mm:ss").
     */
    public ModelBase(int postId, String postImageUrl, String postTitle, String postDate, String postCategory) {
        this.postId = postId;
        this.postImageUrl = postImageUrl;
        this.postTitle = postTitle;
        this.postDate = postDate;
        this.postCategory = postCategory;
    }

    /**
     * A selectable category.
     */
    public ModelBase(int categoryId, String title) {
        this.categoryId = categoryId;
        this.title = title;
    }

    /**
     * A YouTube video.
     */
    public ModelBase(String title, String videoId) {
        this.title = title;
        this.videoId = videoId;
    }

    public int getPostId() {
        return postId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public String getPostImageUrl() {
        return postImageUrl;
    }

    public String getPostCategory() {
        return postCategory;
    }

    /**
     * The post date for display, or null when it cannot be read.
     */
    public String getFormattedDate() {
        return AppUtils.getFormattedDate(postDate);
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }
}
