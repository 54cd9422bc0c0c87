package com.talmevel.learning.discussion.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A discussion group as stored under Groups/{id}. Group ids start with "group", which is how chat
 * children and inbox entries of groups are told apart from one-to-one chats.
 */
public class Group implements Parcelable {

    private String id, name, status, image;
    // Never null, so members can be added straight to the list read from the database.
    private ArrayList<String> userIds = new ArrayList<>();

    public Group() {
        // needed by Firebase and Gson
    }

    protected Group(Parcel in) {
        id = in.readString();
        name = in.readString();
        status = in.readString();
        image = in.readString();
        userIds = in.createStringArrayList();
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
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
        dest.writeStringList(userIds);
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

    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds != null ? userIds : new ArrayList<String>();
    }
}
