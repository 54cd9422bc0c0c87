package com.talmevel.learning.activity;

import android.text.Html;

import com.talmevel.learning.api.models.menus.SubMenuItem;

/**
 * The children of a submenu item, taken from the item itself; they open as on ActivityMenuList.
 */
public class ActivityMenuSubList extends ActivityMenuList {

    @Override
    protected void loadItems() {
        SubMenuItem subMenuItem = getIntent().getParcelableExtra("sub_menu_item");
        setTitle(Html.fromHtml(subMenuItem.getTitle()));
        showItems(subMenuItem.getSubMenuItems());
    }
}
