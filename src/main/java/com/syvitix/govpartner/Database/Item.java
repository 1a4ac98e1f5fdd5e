package com.syvitix.govpartner.Database;

/**
 * Spinner entry for SpinAdapter: a numeric id and a display name.
 */
public class Item {
    int id;
    String name;

    public Item() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
