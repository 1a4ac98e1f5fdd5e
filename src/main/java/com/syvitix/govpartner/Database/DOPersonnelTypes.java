/*
 * Holds a personnel type's id and name; toString returns the name so the object displays as that
 * name.
 */
package com.syvitix.govpartner.Database;

public class DOPersonnelTypes {
    public String PersonnelTypeID, PersonnelTypeName;

    public DOPersonnelTypes(String PersonnelTypeID, String PersonnelTypeName) {
        this.PersonnelTypeID = PersonnelTypeID;
        this.PersonnelTypeName = PersonnelTypeName;
    }

    @Override
    public String toString() {
        return this.PersonnelTypeName;
    }
}
