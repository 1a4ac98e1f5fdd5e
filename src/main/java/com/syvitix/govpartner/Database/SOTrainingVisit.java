/*
 * Holds one training visit for a batch, with its date, location, timestamps and a list of
 * DOTrainingVisitDataServer entries, all set once by the constructor.
 */
package com.syvitix.govpartner.Database;

import java.util.ArrayList;

public class SOTrainingVisit {
    public String LocalID, VisitID, BatchID, ProgramID, VisitDate,GeoLocation;
    /**
     * Active is a String in this type, unlike the int flag in SOTests and SOVisits.
     */
    public String CreatedAt, ModifiedAt,Active;

    public ArrayList<DOTrainingVisitDataServer> VisitData;
    public SOTrainingVisit(String localID, String visitID,String batchID,String programID, String visitDate,
                           String geoLocation,String createdAt, String modifiedAt,String active,
                           ArrayList<DOTrainingVisitDataServer> visitData) {
        LocalID = localID;
        VisitID = visitID;
        BatchID=batchID;
        ProgramID=programID;
        VisitDate=visitDate;
        GeoLocation=geoLocation;
        CreatedAt = createdAt;
        ModifiedAt = modifiedAt;
        Active = active;
        VisitData=visitData;
    }

}
