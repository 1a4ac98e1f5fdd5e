/*
 * Holds one visit-parameter entry: a parameter id, a value id, the value text and a type, all
 * strings, plus an integer group number. Each field has a plain getter and setter with no
 * validation, so any value, including null, is stored as given.
 */
package com.syvitix.govpartner.Database;

public class AssessmentData {
    String visitParamId, visitParamValueId, visitParamValue, visitParamType;
    int visitParamGroupNo;

    /**
     * Leaves every string null and the group number 0 until the setters fill them.
     */
    public AssessmentData() {
    }

    /**
     * Copies the five arguments into the fields in the order they are declared.
     */
    public AssessmentData(String visitParamId, String visitParamValueId, String visitParamValue, String visitParamType, int visitParamGroupNo) {
        this.visitParamId = visitParamId;
        this.visitParamValueId = visitParamValueId;
        this.visitParamValue = visitParamValue;
        this.visitParamType = visitParamType;
        this.visitParamGroupNo = visitParamGroupNo;
    }

    public String getVisitParamId() {
        return visitParamId;
    }

    public void setVisitParamId(String visitParamId) {
        this.visitParamId = visitParamId;
    }

    public String getVisitParamValueId() {
        return visitParamValueId;
    }

    public void setVisitParamValueId(String visitParamValueId) {
        this.visitParamValueId = visitParamValueId;
    }

    public String getVisitParamValue() {
        return visitParamValue;
    }

    public void setVisitParamValue(String visitParamValue) {
        this.visitParamValue = visitParamValue;
    }

    public String getVisitParamType() {
        return visitParamType;
    }

    public void setVisitParamType(String visitParamType) {
        this.visitParamType = visitParamType;
    }

    public int getVisitParamGroupNo() {
        return visitParamGroupNo;
    }

    public void setVisitParamGroupNo(int visitParamGroupNo) {
        this.visitParamGroupNo = visitParamGroupNo;
    }
}
