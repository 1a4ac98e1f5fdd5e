/*
 * Holds a block's id and name with the id of its district; toString returns the name so the object
 * displays as that name.
 */
package com.syvitix.govpartner.Database;

public class DOBlocks {
    public String BlockID, BlockName, DistrictID;

    public DOBlocks(String BlockID, String BlockName, String DistrictID) {
        this.BlockID = BlockID;
        this.BlockName = BlockName;
        this.DistrictID = DistrictID;
    }

    @Override
    public String toString() {
        return this.BlockName;
    }
}
