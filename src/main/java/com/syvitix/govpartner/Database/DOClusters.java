/*
 * Holds a cluster's id and name with the id of its block; toString returns the name so the object
 * displays as that name.
 */
package com.syvitix.govpartner.Database;

public class DOClusters {
    public String ClusterID, ClusterName, BlockID;

    public DOClusters(String ClusterID, String ClusterName, String BlockID) {
        this.ClusterID = ClusterID;
        this.ClusterName = ClusterName;
        this.BlockID = BlockID;
    }

    @Override
    public String toString() {
        return this.ClusterName;
    }
}
