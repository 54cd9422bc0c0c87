/*
 * Holds one category, parsed by Gson from the REST fields id, name, parent and count, or rebuilt
 * by hand or from a Parcel. Writing to and reading from a Parcel use the same field order, which
 * must stay matched.
 */
package com.talmevel.learning.api.models.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A WordPress category (wp/v2/categories). Parcelable so lists of them can go to the category screens.
 */
public class Category implements Parcelable {

    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("parent")
    private Integer parent;
    @SerializedName("count")
    private Integer count;

    /**
     * parent and count arrive as doubles and are cut to int, e.g. 3.9 becomes 3.
     */
    public Category(Integer id, String name, double parent, double count) {
        this.id = id;
        this.name = name;
        this.parent = (int) parent;
        this.count = (int) count;
    }

    protected Category(Parcel in) {
        // readValue keeps a null Integer null, matching writeValue in writeToParcel.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        parent = (Integer) in.readValue(Integer.class.getClassLoader());
        count = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public Integer getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    // Top-level categories have parent 0
    public Integer getParent() {
        return parent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, name, parent, count must match the Parcel constructor, or fields would be
        // read into the wrong slots.
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeValue(parent);
        dest.writeValue(count);
    }
}
