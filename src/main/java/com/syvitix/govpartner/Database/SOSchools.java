/*
 * Holds one school record as a plain data object whose public fields can be read and written
 * directly or through getter and setter pairs that only pass values through. The constructor fills
 * the identifying, location, contact, count and flag fields. The teacher, community and tab-usage
 * fields are filled afterwards through their setters. Nothing is validated or converted.
 */
package com.syvitix.govpartner.Database;

public class SOSchools {
    /**
     * These nine fields are not set by the constructor and stay null until their setters or a
     * direct assignment fill them.
     */
    public String PermanentTeachers;
    public String GuestTeachers;
    public String villageCommunity;
    public String panchayatWard;
    public String trainedKishori;
    public String kishorUsingTab;
    public String trainedSevika;
    public String sevikaInfo;
    public String groupUsingTab;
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




    public String getPermanentTeachers() {
        return PermanentTeachers;
    }

    /**
     * The field name is capitalised, so the plain assignment reaches the field without needing
     * this.
     */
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
     * Counts such as TotalTrained and STD3 to STD5 are kept as Strings, so any arithmetic on them
     * needs parsing by the caller, and an empty or null value passes through unchanged.
     */
    public String LocalID, SchoolProgramID, SchoolID, ProgramID, OwnerID,
            SchoolDetailsID, DICECode, SchoolName, SchoolType, StateID,
            DistrictID, BlockID, ClusterID, VillageID, HMName, HMContact,
            CRCName, CRCContact, TotalTrained, STD3, STD4, STD5,GeoLocation;
    /**
     * SchoolVerified, Active and Fav are int flags that the constructor always sets, so they hold
     * the caller's values, not the default 0.
     */
    public int SchoolVerified;

    public int Active;
    public int Fav;

    /**
     * The 26 arguments follow field order except that schoolVerified sits between totalTrained and
     * STD3 and fav comes before active. Since most are Strings, a swapped argument compiles
     * without error.
     */
    public SOSchools(String localID, String schoolProgramID, String schoolID, String programID, String ownerID, String schoolDetailsID, String DICECode,
                        String schoolName, String schoolType, String stateID, String districtID, String blockID,
                        String clusterID, String villageID, String HMName, String HMContact, String CRCName,
                        String CRCContact, String totalTrained, int schoolVerified,
                        String STD3, String STD4, String STD5,String GeoLocation, int fav, int active) {
        LocalID = localID;
        SchoolProgramID = schoolProgramID;
        SchoolID = schoolID;
        ProgramID = programID;
        OwnerID = ownerID;
        SchoolDetailsID = schoolDetailsID;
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
        this.GeoLocation = GeoLocation;
        Fav = fav;
        Active = active;
    }



}
