package com.syvitix.govpartner.Database;

/**
 * Type-of-data choice ("0" to "3") with its label.
 */
public class DataTypeModel {
    public String ID, Name;

    public DataTypeModel(String id, String name) {
        ID = id;
        Name = name;
    }

    public String getID() {
        return ID;
    }

    /**
     * Returns the name so spinners show it instead of the default object text.
     */
    @Override
    public String toString() {
        return Name;
    }
}
