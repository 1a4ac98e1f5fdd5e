/*
 * Holds a school entry for list display, with ids, name, DICECode, optional district and block,
 * int flags, a visit count and a priority number. It also has static comparators that order lists
 * of these objects. Two comparators sort by visit count, and four move schools with one particular
 * Priority value to the front. The four priority comparators only split entries into two groups,
 * so with a stable sort such as Collections.sort each group keeps its earlier order.
 */
package com.syvitix.govpartner.Database;

import java.util.Comparator;

public class DOSchools {
    public String SchoolProgramID, SchoolID, ProgramID, DICECode, SchoolName, District, Block;
    /**
     * Both constructors replace the zero initializers on VisitCount and Priority.
     */
    public int Fav, Sync, Active, OwnerTransfer, VisitCount = 0, Priority = 0;
    /**
     * This boxed Boolean starts false, and neither constructor sets it.
     */
    public Boolean isSelected = false;

    /**
     * Subtracts the first count from the second so that higher counts sort first. For counts 3 and
     * 7, compare(school3, school7) returns 7 - 3 = 4, which places the 7-visit school ahead.
     */
    public static Comparator<DOSchools> visitCountDescComparator = new Comparator<DOSchools>() {
        @Override
        public int compare(DOSchools schools, DOSchools schools1) {
            return schools1.getVisitCount() - (schools.getVisitCount());
        }
    };
    /**
     * This is the reverse of the descending comparator. For counts 3 and 7 it returns 3 - 7 = -4,
     * so the 3-visit school comes first.
     */
    public static Comparator<DOSchools> visitCountAscComparator = new Comparator<DOSchools>() {
        @Override
        public int compare(DOSchools schools, DOSchools schools1) {
            return schools.getVisitCount() - (schools1.getVisitCount());
        }
    };
    // The priority comparators put schools with the given priority first
    public static Comparator<DOSchools> pleaseVisitComparator = new Comparator<DOSchools>() {
        @Override
        public int compare(DOSchools schools, DOSchools schools1) {
            // Maps Priority 0 to key 0 and any other value to 1. For priorities [2, 0, 3] the keys
            // are [1, 0, 1], and a stable sort gives [0, 2, 3].
            return Integer.compare(schools.Priority == 0 ? 0 : 1, schools1.Priority == 0 ? 0 : 1);
        }
    };
    public static Comparator<DOSchools> lowPriorityComparator = new Comparator<DOSchools>() {
        @Override
        public int compare(DOSchools schools, DOSchools schools1) {
            // Uses the same two-key scheme, selecting Priority 1.
            return Integer.compare(schools.Priority == 1 ? 0 : 1, schools1.Priority == 1 ? 0 : 1);
        }
    };
    public static Comparator<DOSchools> highPriorityComparator = new Comparator<DOSchools>() {
        @Override
        public int compare(DOSchools schools, DOSchools schools1) {
            // Uses the same two-key scheme, selecting Priority 2.
            return Integer.compare(schools.Priority == 2 ? 0 : 1, schools1.Priority == 2 ? 0 : 1);
        }
    };
    public static Comparator<DOSchools> pleaseReportComparator = new Comparator<DOSchools>() {
        @Override
        public int compare(DOSchools schools, DOSchools schools1) {
            // Uses the same two-key scheme, selecting Priority 3.
            return Integer.compare(schools.Priority == 3 ? 0 : 1, schools1.Priority == 3 ? 0 : 1);
        }
    };

    public String getSchoolID() {
        return SchoolID;
    }

    public void setSchoolID(String schoolID) {
        SchoolID = schoolID;
    }

    /**
     * Leaves District and Block null; the thirteen-argument form below sets them as well.
     */
    public DOSchools(String SchoolProgramID, String SchoolID, String ProgramID, String DICECode, String SchoolName, int Fav, int Sync, int Active, int OwnerTransfer, int VisitCount, int Priority) {
        this.SchoolProgramID = SchoolProgramID;
        this.SchoolID = SchoolID;
        this.ProgramID = ProgramID;
        this.DICECode = DICECode;
        this.SchoolName = SchoolName;
        this.Fav = Fav;
        this.Sync = Sync;
        this.Active = Active;
        this.OwnerTransfer = OwnerTransfer;
        this.VisitCount = VisitCount;
        this.Priority = Priority;
    }

    public DOSchools(String SchoolProgramID, String SchoolID, String ProgramID, String DICECode, String SchoolName, int Fav, int Sync, int Active, int OwnerTransfer, int VisitCount, int Priority,String district,String block) {
        this.SchoolProgramID = SchoolProgramID;
        this.SchoolID = SchoolID;
        this.ProgramID = ProgramID;
        this.DICECode = DICECode;
        this.SchoolName = SchoolName;
        this.Fav = Fav;
        this.Sync = Sync;
        this.Active = Active;
        this.OwnerTransfer = OwnerTransfer;
        this.VisitCount = VisitCount;
        this.Priority = Priority;
        this.District=district;
        this.Block=block;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    public int getVisitCount() {
        return VisitCount;
    }

    public void setVisitCount(int visitCount) {
        VisitCount = visitCount;
    }

    public int getPriority() {
        return Priority;
    }

    public void setPriority(int priority) {
        Priority = priority;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public String getDICECode() {
        return DICECode;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        District = district;
    }

    public String getBlock() {
        return Block;
    }

    public void setBlock(String block) {
        Block = block;
    }

    @Override
    public String toString() {
        return SchoolName;
    }

    /**
     * Has the same effect as assigning Fav directly.
     */
    public void changeFav(int fav) {
        this.Fav = fav;
    }

}
