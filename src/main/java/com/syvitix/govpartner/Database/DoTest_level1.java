/*
 * Groups one test's header values with its list of DOTestData answers, all stored as passed.
 */
package com.syvitix.govpartner.Database;

import java.util.ArrayList;

/**
 * A test with its answers. The sixth argument is total_students and lands in TotalStudentsTested.
 */
public class DoTest_level1 {
    public String LocalID, TestID, TestDate, TestType, TotalEnrolled, TotalStudentsTested, ApplicableClass;
    /**
     * The list reference is stored, not copied, so later changes the caller makes to it show
     * through this object; a null list stays null.
     */
    public ArrayList<DOTestData> doTestData;

    /**
     * Every count is a String, so totalEnrolled and totalStudentsTested can be swapped without a
     * compile error.
     */
    public DoTest_level1(String localID, String testID, String testDate, String testType, String totalEnrolled,
                         String totalStudentsTested, String applicableClass, ArrayList<DOTestData> doTestData) {
        LocalID = localID;
        TestID = testID;
        TestDate = testDate;
        TestType = testType;
        TotalEnrolled = totalEnrolled;
        TotalStudentsTested = totalStudentsTested;
        ApplicableClass = applicableClass;
        this.doTestData = doTestData;
    }
}
