/*
 * Holds application-wide preference key constants; the class cannot be instantiated.
 */
package de.ixdetec.Interamt.helper;

public class Constants {
    // Private Constructor
    private Constants() {
    }

    public static final String KEY_FIRST_START_DRAWER_SHOWN = "firstStartDrawerOpen";
}
