package com.syvitix.govpartner.Database;

/**
 * Training visit answer as uploaded by Gson; the field names are the JSON keys
 * (batches[].trainings[].data): app_local_id, tparameter_id, tp_value_id, tp_value_text.
 */
public class DOTrainingVisitDataServer {
    public String app_local_id, tparameter_id, tp_value_id, tp_value_text;

    public DOTrainingVisitDataServer(String localID, String visitParamID, String visitParamValID, String visitParamValue) {
        app_local_id = localID;
        tparameter_id = visitParamID;
        tp_value_id = visitParamValID;
        tp_value_text = visitParamValue;
    }
}
