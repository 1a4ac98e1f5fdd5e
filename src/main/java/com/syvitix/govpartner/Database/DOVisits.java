/*
 * Stores one visit row as public fields copied straight from the constructor. The observation
 * columns from Attendance to Engagement are free text, and the two int flags default to 0.
 */
package com.syvitix.govpartner.Database;

/**
 * Row of the legacy visits table. Sync comes before Active in the arguments.
 */
public class DOVisits {
    public String LocalID, VisitID, VisitDate, Attendance, ClassUnderway, Grouping, Activities, TLM, Engagement;
    public int Sync, Active;

    /**
     * Sync and Active are adjacent ints, so passing them in the wrong order still compiles.
     */
    public DOVisits(String localID, String visitID, String visitDate, String attendance, String classUnderway, String grouping,
                    String activities, String tlm, String engagement, int sync, int active) {
        LocalID = localID;
        VisitID = visitID;
        VisitDate = visitDate;
        Attendance = attendance;
        ClassUnderway = classUnderway;
        Grouping = grouping;
        Activities = activities;
        TLM = tlm;
        Engagement = engagement;
        Sync = sync;
        Active = active;
    }
}
