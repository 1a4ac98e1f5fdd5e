/*
 * Pairs a display name with a selection flag; the constructor sets both.
 */
package com.syvitix.govpartner.Database;

public class DOSelectList {
    public String Name = null;
    public boolean Selected = false;

    public DOSelectList(String name, boolean selected) {
        this.Name = name;
        this.Selected = selected;
    }
}
