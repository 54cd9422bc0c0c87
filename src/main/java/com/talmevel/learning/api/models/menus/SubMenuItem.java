/*
 * Describes one menu entry read by Gson, and lets a whole tree of entries travel between Android
 * components in a Parcel. writeToParcel and the Parcel constructor must keep the same field order:
 * id, title, object, object id, then the children list. The children list is written and read
 * through the same CREATOR, so each nested item carries its own subtree.
 */
package com.talmevel.learning.api.models.menus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu item. object is "category", "post" or "page" and object_id the id of that object;
 * children are the items nested under it.
 */
public class SubMenuItem implements Parcelable {

    @SerializedName("ID")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("object")
    private String object;
    @SerializedName("object_id")
    private int objectId;
    @SerializedName("children")
    private List<SubMenuItem> children = new ArrayList<>();

    protected SubMenuItem(Parcel in) {
        id = in.readInt();
        title = in.readString();
        object = in.readString();
        objectId = in.readInt();
        // Because writeToParcel always writes a list, never null, this gives back a list, possibly
        // empty, rebuilding each child through CREATOR.
        children = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<SubMenuItem> CREATOR = new Creator<SubMenuItem>() {
        @Override
        public SubMenuItem createFromParcel(Parcel in) {
            return new SubMenuItem(in);
        }

        @Override
        public SubMenuItem[] newArray(int size) {
            return new SubMenuItem[size];
        }
    };

    public int getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getObject() {
        return object;
    }

    public int getObjectID() {
        return objectId;
    }

    // The plugin leaves "children" out of items without children
    public List<SubMenuItem> getSubMenuItems() {
        // This class has no no-argument constructor, so Gson builds it without running field
        // initializers; an absent "children" key leaves the field null. The fallback hands callers
        // a fresh empty list instead.
        return children != null ? children : new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(object);
        dest.writeInt(objectId);
        // Goes through getSubMenuItems so that a null children field is written as an empty list,
        // which the reading constructor turns back into an empty list.
        dest.writeTypedList(getSubMenuItems());
    }
}
