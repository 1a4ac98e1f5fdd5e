package com.syvitix.govpartner.Database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A visit with its answers. Serializable because it is passed as the "visit_data" Intent extra.
 */
public class DOVisit_level1 implements Serializable {
    public String LocalID, VisitID, VisitDate;
    public ArrayList<DOVisitData> doVisitData;

    public DOVisit_level1(String localID, String visitID, String visitDate, ArrayList<DOVisitData> doVisitData) {
        LocalID = localID;
        VisitID = visitID;
        VisitDate = visitDate;
        this.doVisitData = doVisitData;
    }
}
