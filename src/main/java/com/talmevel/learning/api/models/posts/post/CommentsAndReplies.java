/*
 * Models one comment of a post. Gson fills it from the comments JSON, and it can be passed between
 * screens in a Parcel. Only the rendered HTML of the content and the avatar URL are parcelled, as
 * plain strings. On reading they are rebuilt into Content and AuthorAvaterUrl wrappers. The Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.talmevel.learning.api.models.posts.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.talmevel.learning.utility.AppUtils;

/**
 * A comment of a post (wp/v2/comments); a reply has the replied comment's id as parent, a
 * top-level comment parent 0. Parcelable so the comment screens can pass them on.
 */
public class CommentsAndReplies implements Parcelable {

    @SerializedName("id")
    private Integer id;
    @SerializedName("parent")
    private Integer parent;
    @SerializedName("author_name")
    private String authorName;
    @SerializedName("date")
    private String date;
    @SerializedName("content")
    private Content content;
    @SerializedName("author_avatar_urls")
    private AuthorAvaterUrl authorAvaterUrl;

    public CommentsAndReplies(Integer id, Integer parent, String authorName, String date, Content content,
                              AuthorAvaterUrl authorAvaterUrl) {
        this.id = id;
        this.parent = parent;
        this.authorName = authorName;
        this.date = date;
        this.content = content;
        this.authorAvaterUrl = authorAvaterUrl;
    }

    protected CommentsAndReplies(Parcel in) {
        // readValue pairs with writeValue, which records a type marker. A null id or parent
        // therefore comes back as null rather than 0.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        parent = (Integer) in.readValue(Integer.class.getClassLoader());
        authorName = in.readString();
        date = in.readString();
        // A null content, written as a null string, comes back as a Content holding null rather
        // than as a null Content. After a round trip getContent and getAuthorAvaterUrl are never
        // null, though their strings may be.
        content = new Content(in.readString());
        authorAvaterUrl = new AuthorAvaterUrl(in.readString());
    }

    public static final Creator<CommentsAndReplies> CREATOR = new Creator<CommentsAndReplies>() {
        @Override
        public CommentsAndReplies createFromParcel(Parcel in) {
            return new CommentsAndReplies(in);
        }

        @Override
        public CommentsAndReplies[] newArray(int size) {
            return new CommentsAndReplies[size];
        }
    };

    public Integer getID() {
        return id;
    }

    public Integer getParent() {
        return parent;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getOldDate() {
        return date;
    }

    public String getFormattedDate() {
        // Formats the raw WordPress date through AppUtils on each call; getOldDate keeps the
        // unformatted string.
        return AppUtils.getFormattedDate(date);
    }

    public Content getContent() {
        return content;
    }

    public AuthorAvaterUrl getAuthorAvaterUrl() {
        return authorAvaterUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(parent);
        dest.writeString(authorName);
        dest.writeString(date);
        // A missing content or avatar object is written as a null string, so writing never throws
        // here.
        dest.writeString(content != null ? content.getRendered() : null);
        dest.writeString(authorAvaterUrl != null ? authorAvaterUrl.getSourceUrl() : null);
    }
}
