/*
 * Stores nine String values as public fields, copied straight from the constructor with no checks
 * or conversion.
 */
package com.syvitix.govpartner.Database;

/**
 * training_visit_data row, arguments in column order; every column is a String.
 */
public class DOTrainingVisitData {
    public String LocalID, VisitDataID, VisitID, VisitParamID, VisitParamValID, VisitParamValue, VisitGroupNo, Active, Sync;

    /**
     * Every parameter is a String, so swapped arguments still compile. VisitParamValID and
     * VisitParamValue sit side by side and must be passed in that order.
     */
    public DOTrainingVisitData(String localID, String visitDataID, String visitID, String visitParamID, String visitParamValID,
                               String visitParamValue, String visitGroupNo, String active, String sync) {
        LocalID = localID;
        VisitDataID = visitDataID;
        VisitID = visitID;
        VisitParamID = visitParamID;
        VisitParamValID = visitParamValID;
        VisitParamValue = visitParamValue;
        VisitGroupNo = visitGroupNo;
        Active = active;
        Sync = sync;
    }
}
