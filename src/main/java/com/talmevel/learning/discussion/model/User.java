/*
 * Holds one chat user for Firebase, Gson and Android parcels. The Parcel constructor and
 * writeToParcel move the four strings and three flags in the same order, and they must stay in
 * step because a Parcel keeps no field names. Helper keeps the signed-in user and the list of
 * other users as Gson text built from this class.
 */
package com.talmevel.learning.discussion.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat user as stored under User/{id} in the Realtime Database. The no-argument constructor and
 * the getters and setters let Firebase and Gson map it.
 */
public class User implements Parcelable {

    private String id, name, status, image;
    /**
     * The three flags are plain fields like the strings, so Gson writes them into Helper's stored
     * text and they are parceled along with the rest.
     */
    private boolean online, typing, selected;

    public User() {
        // needed by Firebase and Gson
    }

    protected User(Parcel in) {
        id = in.readString();
        name = in.readString();
        status = in.readString();
        image = in.readString();
        // Each flag is one byte, 1 for true and 0 for false, read back in the order online,
        // typing, selected.
        online = in.readByte() != 0;
        typing = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(status);
        dest.writeString(image);
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeByte((byte) (typing ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isTyping() {
        return typing;
    }

    public void setTyping(boolean typing) {
        this.typing = typing;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
