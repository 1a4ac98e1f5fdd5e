/*
 * Three constructors fill different subsets of the same eleven String fields, so which fields are
 * set depends on which constructor built the object.
 */
package com.syvitix.govpartner.Database;

/**
 * One test_data row.
 * Gson upload keys (tests[].data): LocalID, TestDataID, TestID, TestParamID, TestParamValID, TestParamValue, TestGroupNo, Active.
 * Fields a constructor does not take stay null, so Gson leaves them out.
 */
public class DOTestData {
    public String LocalID, TestDataID, TestID, TestParamID, TestParamValID, TestParamValue, TestGroupNo, Active, Sync, ParameterName, ParentId;

    /**
     * Sets only ParameterName, TestParamID, TestParamValue and ParentId; every id, Active and Sync
     * stay null.
     */
    public DOTestData(String parameterName, String testParamID, String testParamValue, String parentId) {
        ParameterName = parameterName;
        TestParamID = testParamID;
        TestParamValue = testParamValue;
        ParentId = parentId;
    }

    /**
     * Fills every field except ParameterName and ParentId, including Sync.
     */
    public DOTestData(String localID, String testDataID, String testID, String testParamID, String testParamValID,
                      String testParamValue, String testGroupNo, String active, String sync) {
        LocalID = localID;
        TestDataID = testDataID;
        TestID = testID;
        TestParamID = testParamID;
        TestParamValID = testParamValID;
        TestParamValue = testParamValue;
        TestGroupNo = testGroupNo;
        Active = active;
        Sync = sync;
    }

    /**
     * Matches the nine-argument form minus its last argument, so Sync stays null here, as do
     * ParameterName and ParentId.
     */
    public DOTestData(String localID, String testDataID, String testID, String testParamID, String testParamValID,
                      String testParamValue, String testGroupNo, String active) {
        LocalID = localID;
        TestDataID = testDataID;
        TestID = testID;
        TestParamID = testParamID;
        TestParamValID = testParamValID;
        TestParamValue = testParamValue;
        TestGroupNo = testGroupNo;
        Active = active;
    }
}
