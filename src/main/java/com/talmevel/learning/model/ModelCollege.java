package com.talmevel.learning.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A college from Firestore. Serializable, since the whole model is passed to the detail screen.
 * listTag holds the search tags, listImage the slider images (the first is the list image),
 * listCourse the courses.
 */
public class ModelCollege extends ModelBaseID implements Serializable {

    String title, desc, state, location, phone, icon;
    ArrayList<String> listImage, listCourse, listTag;
    Date timestamp;

    public ModelCollege() {
        // do not delete this is default constructor
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public ArrayList<String> getListImage() {
        return listImage;
    }

    public void setListImage(ArrayList<String> listImage) {
        this.listImage = listImage;
    }

    public ArrayList<String> getListCourse() {
        return listCourse;
    }

    public void setListCourse(ArrayList<String> listCourse) {
        this.listCourse = listCourse;
    }

    public ArrayList<String> getListTag() {
        return listTag;
    }

    public void setListTag(ArrayList<String> listTag) {
        this.listTag = listTag;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
