package com.talmevel.learning.api.models.menus;

import com.google.gson.annotations.SerializedName;

/**
 * A menu of the site, as the menus plugin lists it (wp-api-menus/v2/menus).
 */
public class MainMenu {

    @SerializedName("ID")
    private int id;
    @SerializedName("name")
    private String name;

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }
}
