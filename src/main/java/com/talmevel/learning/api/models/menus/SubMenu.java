/*
 * Holds the items of one menu, as Gson reads them from the JSON "items" array.
 */
package com.talmevel.learning.api.models.menus;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One menu with its items (wp-api-menus/v2/menus/{id}).
 */
public class SubMenu {

    @SerializedName("items")
    private List<SubMenuItem> items = new ArrayList<>();

    /**
     * Never reassigned here, so this is the list Gson filled, or the initial empty list when the
     * JSON has no "items".
     */
    public List<SubMenuItem> getSubMenus() {
        return items;
    }
}
