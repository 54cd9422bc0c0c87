package com.talmevel.learning.api.models.menus;

/**
 * One entry of the home menu row: either a main menu or an item of a menu.
 */
public class AnyMenu {

    private int id;
    private String name;
    private boolean isMainMenu;

    public AnyMenu(int id, String name, boolean isMainMenu) {
        this.id = id;
        this.name = name;
        this.isMainMenu = isMainMenu;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isMainMenu() {
        return isMainMenu;
    }
}
