/*
 * Holds one training visit in public fields set once by the constructor, in parameter order, with
 * no checks. Dates, counts and flags alike stay text.
 */
package com.syvitix.govpartner.Database;

/**
 * training_visit row; every column is a String. The constructor takes batchID before programID,
 * as SOTrainingVisit does.
 */
public class DOTrainingVisit {
    public String LocalID, VisitID, BatchID, ProgramID, VisitDate, GeoLocation, Attendance, CreatedAt, ModifiedAt, Active, Sync;

    /**
     * All eleven parameters are Strings, so misordered arguments compile. Attendance, Active and
     * Sync are text as well, so callers must compare or parse them as strings.
     */
    public DOTrainingVisit(String localID, String visitID, String batchID, String programID, String visitDate, String geoLocation,
                           String attendance, String createdAt, String modifiedAt, String active, String sync) {
        LocalID = localID;
        VisitID = visitID;
        BatchID = batchID;
        ProgramID = programID;
        VisitDate = visitDate;
        GeoLocation = geoLocation;
        Attendance = attendance;
        CreatedAt = createdAt;
        ModifiedAt = modifiedAt;
        Active = active;
        Sync = sync;
    }
}
