/*
 * Holds one school record: ids for the school, program, owner, details and location hierarchy,
 * head-teacher and CRC contacts, counts kept as strings, and int flags for verified, favourite and
 * active. Its fields are declared in three groups spread among the accessors. The constructor
 * fills only the first group, so panchayatWard through groupUsingTab and the two teacher counts
 * stay null until their setters run.
 */
package com.syvitix.govpartner.Database;

public class DOSchool {
    public String LocalID, SchoolProgramID, SchoolID, ProgramID, OwnerID, SchoolDetailsID, DICECode, SchoolName, SchoolType, StateID, DistrictID, BlockID, ClusterID, VillageID, HMName, HMContact, CRCName, CRCContact, TotalTrained, STD3, STD4, STD5, GeoLocation;
    /**
     * These int flags default to 0, but the constructor sets all three.
     */
    public int SchoolVerified, Fav, Active;

    public String getPanchayatWard() {
        return panchayatWard;
    }

    public void setPanchayatWard(String panchayatWard) {
        this.panchayatWard = panchayatWard;
    }

    public String getVillageCommunity() {
        return villageCommunity;
    }

    public void setVillageCommunity(String villageCommunity) {
        this.villageCommunity = villageCommunity;
    }

    public String getSevikaInfo() {
        return sevikaInfo;
    }

    public void setSevikaInfo(String sevikaInfo) {
        this.sevikaInfo = sevikaInfo;
    }

    public String getTrainedSevika() {
        return trainedSevika;
    }

    public void setTrainedSevika(String trainedSevika) {
        this.trainedSevika = trainedSevika;
    }

    public String getTrainedKishori() {
        return trainedKishori;
    }

    public void setTrainedKishori(String trainedKishori) {
        this.trainedKishori = trainedKishori;
    }

    public String getKishorUsingTab() {
        return kishorUsingTab;
    }

    public void setKishorUsingTab(String kishorUsingTab) {
        this.kishorUsingTab = kishorUsingTab;
    }

    public String getGroupUsingTab() {
        return groupUsingTab;
    }

    public void setGroupUsingTab(String groupUsingTab) {
        this.groupUsingTab = groupUsingTab;
    }

    /**
     * None of these seven is set by the constructor; each is null until its setter or a direct
     * write runs.
     */
    public String panchayatWard, villageCommunity, sevikaInfo,trainedSevika,trainedKishori,kishorUsingTab,groupUsingTab;

    public String getPermanentTeachers() {
        return PermanentTeachers;
    }

    public void setPermanentTeachers(String permanentTeachers) {
        PermanentTeachers = permanentTeachers;
    }

    public String getGuestTeachers() {
        return GuestTeachers;
    }

    public void setGuestTeachers(String guestTeachers) {
        GuestTeachers = guestTeachers;
    }

    /**
     * Also left null by the constructor and set only through their setters or by a direct write.
     */
    public String PermanentTeachers, GuestTeachers;

    public String getGeoLocation() {
        return GeoLocation;
    }

    public void setGeoLocation(String geoLocation) {
        GeoLocation = geoLocation;
    }


    /**
     * Takes 26 arguments. The int schoolVerified sits between totalTrained and STD3, and fav and
     * active come last, so the order differs from the field declarations. Most neighbouring
     * arguments are Strings, so swapping two of them compiles without error.
     */
    public DOSchool(String localID, String schoolProgramID, String schoolID, String programID, String ownerID, String schoolDetailsID, String DICECode, String schoolName, String schoolType, String stateID, String districtID, String blockID, String clusterID, String villageID, String HMName, String HMContact, String CRCName, String CRCContact, String totalTrained, int schoolVerified, String STD3, String STD4, String STD5, String GeoLocation, int fav, int active) {
        LocalID = localID;
        SchoolProgramID = schoolProgramID;
        SchoolID = schoolID;
        ProgramID = programID;
        OwnerID = ownerID;
        SchoolDetailsID = schoolDetailsID;
        // The parameter shares the field's name, so this. is needed; without it the parameter
        // would be assigned to itself and the field would stay null.
        this.DICECode = DICECode;
        SchoolName = schoolName;
        SchoolType = schoolType;
        StateID = stateID;
        DistrictID = districtID;
        BlockID = blockID;
        ClusterID = clusterID;
        VillageID = villageID;
        this.HMName = HMName;
        this.HMContact = HMContact;
        this.CRCName = CRCName;
        this.CRCContact = CRCContact;
        TotalTrained = totalTrained;
        SchoolVerified = schoolVerified;
        this.STD3 = STD3;
        this.STD4 = STD4;
        this.STD5 = STD5;
        // This line has the same shadowing as DICECode: the this. prefix is what makes the
        // location reach the field.
        this.GeoLocation = GeoLocation;
        Fav = fav;
        Active = active;
    }

}
