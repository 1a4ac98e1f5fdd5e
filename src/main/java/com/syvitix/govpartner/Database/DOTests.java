/*
 * Stores one test-list row exactly as passed, with no checks. Counts such as Present and
 * TestTotalStudents stay text for the caller to parse.
 */
package com.syvitix.govpartner.Database;

/**
 * Test list row. Sync comes before Active in the arguments; both are ints.
 */
public class DOTests {
    public String LocalID, TestID, OwnerID, TestType, TestDate, Present, TestTotalStudents, ApplicableClass, TypeOfData;
    /**
     * As ints, Sync and Active default to 0 and cannot be null. Because they are adjacent and
     * share a type, swapping them at a call still compiles.
     */
    public int Sync, Active;

    public DOTests(String localID, String testID, String ownerID, String testType, String testDate, String present,
                   String testTotalStudents, String applicableClass, String typeOfData, int sync, int active) {
        LocalID = localID;
        TestID = testID;
        OwnerID = ownerID;
        TestType = testType;
        TestDate = testDate;
        Present = present;
        TestTotalStudents = testTotalStudents;
        ApplicableClass = applicableClass;
        TypeOfData = typeOfData;
        Sync = sync;
        Active = active;
    }
}
