package de.ixdetec.Interamt.model;

/**
 * One row of the about screen: an optional icon file name and the shown name.
 */
public class AboutItem {
    private String iconPath;
    private String name;

    public AboutItem(String iconPath, String name) {
        this.iconPath = iconPath;
        this.name = name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getName() {
        return name;
    }
}
