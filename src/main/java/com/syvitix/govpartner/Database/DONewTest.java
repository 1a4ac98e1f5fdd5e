/*
 * Holds one test record in which every field, including the dates and the Active and Sync values,
 * is a String. The constructor copies its ten arguments in declaration order with no parsing or
 * checks.
 */
package com.syvitix.govpartner.Database;

public class DONewTest {

    public String LocalID, TestID, SchoolProgramID, SchoolID, ProgramID, TestDate, CreatedAt, ModifiedAt, Active, Sync;

    public DONewTest(String localID, String testID, String schoolProgramID, String schoolID, String programID, String testDate, String createdAt, String modifiedAt, String active, String sync) {
        LocalID = localID;
        TestID = testID;
        SchoolProgramID = schoolProgramID;
        SchoolID = schoolID;
        ProgramID = programID;
        TestDate = testDate;
        CreatedAt = createdAt;
        ModifiedAt = modifiedAt;
        Active = active;
        Sync = sync;
    }
}
