/*
 * Holds a school candidate with its ids, DICECode, name, type and location ids and names, plus a
 * favourite int and a selection boolean. One constructor starts both flags at 0 and false, and the
 * other takes them as arguments. After construction, changeFav, changeSelected or direct field
 * writes update them.
 */
package com.syvitix.govpartner.Database;

public class DOSchoolsAdd {
    public String SchoolProgramID, SchoolID, ProgramID, SchoolDetailID, DICECode, SchoolName, SchoolType, StateID, DistrictID, BlockID, ClusterID, ClusterName, VillageID, VillageName;
    public int Fav;
    /**
     * A primitive boolean, so unlike the boxed selection flags in other classes it cannot be null.
     */
    public boolean Selected;

    /**
     * Takes fourteen string arguments in declaration order. Fav and Selected are set explicitly to
     * 0 and false rather than left to their defaults.
     */
    public DOSchoolsAdd(String SchoolProgramID, String SchoolID, String ProgramID, String SchoolDetailID, String DICECode, String SchoolName, String SchoolType, String StateID, String DistrictID, String BlockID, String ClusterID, String ClusterName, String VillageID, String VillageName) {
        this.SchoolProgramID = SchoolProgramID;
        this.SchoolID = SchoolID;
        this.ProgramID = ProgramID;
        this.SchoolDetailID = SchoolDetailID;
        this.DICECode = DICECode;
        this.SchoolName = SchoolName;
        this.SchoolType = SchoolType;
        this.StateID = StateID;
        this.DistrictID = DistrictID;
        this.BlockID = BlockID;
        this.ClusterID = ClusterID;
        this.ClusterName = ClusterName;
        this.VillageID = VillageID;
        this.VillageName = VillageName;
        this.Fav = 0;
        this.Selected = false;
    }


    /**
     * Takes the same fourteen strings followed by Fav and Selected, for when the caller already
     * has both flag values.
     */
    public DOSchoolsAdd(String SchoolProgramID, String SchoolID, String ProgramID, String SchoolDetailID, String DICECode, String SchoolName, String SchoolType, String StateID, String DistrictID, String BlockID, String ClusterID, String ClusterName, String VillageID, String VillageName, int Fav, boolean Selected) {
        this.SchoolProgramID = SchoolProgramID;
        this.SchoolID = SchoolID;
        this.ProgramID = ProgramID;
        this.SchoolDetailID = SchoolDetailID;
        this.DICECode = DICECode;
        this.SchoolName = SchoolName;
        this.SchoolType = SchoolType;
        this.StateID = StateID;
        this.DistrictID = DistrictID;
        this.BlockID = BlockID;
        this.ClusterID = ClusterID;
        this.ClusterName = ClusterName;
        this.VillageID = VillageID;
        this.VillageName = VillageName;
        this.Fav = Fav;
        this.Selected = Selected;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public String getDICECode() {
        return DICECode;
    }

    /**
     * changeFav and changeSelected only assign the given value; no range or consistency check is
     * made.
     */
    public void changeFav(int fav) {
        this.Fav = fav;
    }

    public void changeSelected(boolean selected) {
        this.Selected = selected;
    }
}
