/*
 * Holds a district's id and name with the id of its state; toString returns the name so the object
 * displays as that name.
 */
package com.syvitix.govpartner.Database;

public class DODistricts {
    public String DistrictID, DistrictName, StateID;

    public DODistricts(String DistrictID, String DistrictName, String StateID) {
        this.DistrictID = DistrictID;
        this.DistrictName = DistrictName;
        this.StateID = StateID;
    }

    @Override
    public String toString() {
        return this.DistrictName;
    }
}
