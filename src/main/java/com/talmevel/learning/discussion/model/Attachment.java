/*
 * Holds one attachment's name and url and carries them between Android components as a Parcelable.
 */
package com.talmevel.learning.discussion.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file sent with a message: its file name and download url.
 */
public class Attachment implements Parcelable {

    private String name, url;

    public Attachment() {
        // needed by Firebase and Gson
    }

    /**
     * Fields are read in the same order writeToParcel writes them, name then url; changing one
     * order without the other would swap the two fields.
     */
    protected Attachment(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
