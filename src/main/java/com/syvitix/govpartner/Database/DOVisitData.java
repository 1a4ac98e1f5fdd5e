package com.syvitix.govpartner.Database;

import java.io.Serializable;

/**
 * One visit_data row. Serializable because it travels inside DOVisit_level1 in an Intent extra.
 * Gson upload keys (visits[].data): LocalID, VisitDataID, VisitID, VisitParamID, VisitParamValID, VisitParamValue, VisitGroupNo, Active.
 * The eight-argument form leaves AnswerID and Sync null, so Gson leaves them out.
 */
public class DOVisitData implements Serializable {
    public String LocalID, VisitDataID, VisitID, VisitParamID, VisitParamValID, VisitParamValue, VisitGroupNo, AnswerID, Active, Sync;

    public DOVisitData(String localID, String visitDataID, String visitID, String visitParamID, String visitParamValID,
                       String visitParamValue, String visitGroupNo, String answerID, String active, String sync) {
        LocalID = localID;
        VisitDataID = visitDataID;
        VisitID = visitID;
        VisitParamID = visitParamID;
        VisitParamValID = visitParamValID;
        VisitParamValue = visitParamValue;
        VisitGroupNo = visitGroupNo;
        AnswerID = answerID;
        Active = active;
        Sync = sync;
    }

    public DOVisitData(String localID, String visitDataID, String visitID, String visitParamID, String visitParamValID,
                       String visitParamValue, String visitGroupNo, String active) {
        LocalID = localID;
        VisitDataID = visitDataID;
        VisitID = visitID;
        VisitParamID = visitParamID;
        VisitParamValID = visitParamValID;
        VisitParamValue = visitParamValue;
        VisitGroupNo = visitGroupNo;
        Active = active;
    }
}
