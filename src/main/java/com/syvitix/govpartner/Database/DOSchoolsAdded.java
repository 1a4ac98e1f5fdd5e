/*
 * Holds the same fourteen school strings as DOSchoolsAdd plus a favourite int, but with no
 * selection flag. The single constructor takes Fav as a required last argument, and changeFav
 * later replaces it with no checks.
 */
package com.syvitix.govpartner.Database;

public class DOSchoolsAdded {
    public String SchoolProgramID, SchoolID, ProgramID, SchoolDetailID, DICECode, SchoolName, SchoolType, StateID, DistrictID, BlockID, ClusterID, ClusterName, VillageID, VillageName;
    public int Fav;

    /**
     * Every field is set here, so none is left at its default after construction.
     */
    public DOSchoolsAdded(String SchoolProgramID, String SchoolID, String ProgramID, String SchoolDetailID, String DICECode, String SchoolName, String SchoolType, String StateID, String DistrictID, String BlockID, String ClusterID, String ClusterName, String VillageID, String VillageName, int Fav) {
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

    }

    public String getSchoolName() {
        return SchoolName;
    }

    public String getDICECode() {
        return DICECode;
    }

    /**
     * Has the same effect as assigning Fav directly.
     */
    public void changeFav(int fav) {
        this.Fav = fav;
    }


}
