/*
 * Holds one classroom visit with its observation fields, and with latitude and longitude as
 * separate Strings, all set once by the constructor.
 */
package com.syvitix.govpartner.Database;

public class SOVisits {
    public String SchoolProgramID, Grouping, TLM, Engagement, Activities, ClassUnderway;
    public String LocalID, VisitID, SchoolID, ProgramID,
        VisitDate, Latitude, Longitude, Attendance;

    public int Active;
    /**
     * The five observation arguments run classUnderway, grouping, activities, tlm, engagement,
     * which is not the field declaration order, so callers must follow this signature.
     */
    public SOVisits(String localID, String visitID, String schoolProgramID, String schoolID, String programID, String visitDate,
                    String latitude, String longitude,
                    String attendance, String classUnderway,String grouping, String activities ,String tlm,String engagement, int active) {
        LocalID = localID;
        VisitID = visitID;
        SchoolProgramID = schoolProgramID;
        SchoolID = schoolID;
        ProgramID = programID;
        VisitDate = visitDate;
        Latitude = latitude;
        Longitude = longitude;
        Attendance=attendance;
        ClassUnderway=classUnderway;
        Grouping = grouping;
        Activities = activities;
        TLM=tlm;
        Engagement=engagement;
        Active = active;
    }
}
