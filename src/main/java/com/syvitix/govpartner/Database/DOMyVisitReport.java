/*
 * Holds one report row as text, written through setters and read back through getters. There is no
 * parsing, checking or formatting, so a getter returns exactly what its setter received, null or
 * empty included. Each of the six option values has an ID field named with the same number word.
 * The value and the ID are set and read separately, so nothing keeps them in step.
 */
package com.syvitix.govpartner.Database;

/**
 * One row of a visit report. Every property is a String and stays null until set; callers show
 * null options as "N/A".
 */
public class DOMyVisitReport {
    /**
     * Package-private, so classes in this package can reach these fields without the accessors.
     * totalVisit is a String, so code that sorts or adds visit counts must parse it and handle
     * text that is not a number.
     */
    String schoolName, schoolCode, totalVisit, optionOne, optionTwo, optionThree, optionFour, optionFive,
            optionSix, optionOneID, optionTwoID, optionThreeID, optionFourID, optionFiveID, optionSixID,
            programID, parameterID, locationID;

    /**
     * Builds an empty object; no constructor fills fields, so each one needs its setter.
     */
    public DOMyVisitReport() {
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public String getTotalVisit() {
        return totalVisit;
    }

    public void setTotalVisit(String totalVisit) {
        this.totalVisit = totalVisit;
    }

    public String getOptionOne() {
        return optionOne;
    }

    public void setOptionOne(String optionOne) {
        this.optionOne = optionOne;
    }

    public String getOptionTwo() {
        return optionTwo;
    }

    public void setOptionTwo(String optionTwo) {
        this.optionTwo = optionTwo;
    }

    public String getOptionThree() {
        return optionThree;
    }

    public void setOptionThree(String optionThree) {
        this.optionThree = optionThree;
    }

    public String getOptionFour() {
        return optionFour;
    }

    public void setOptionFour(String optionFour) {
        this.optionFour = optionFour;
    }

    public String getOptionFive() {
        return optionFive;
    }

    public void setOptionFive(String optionFive) {
        this.optionFive = optionFive;
    }

    public String getOptionSix() {
        return optionSix;
    }

    public void setOptionSix(String optionSix) {
        this.optionSix = optionSix;
    }

    /**
     * The ID accessors mirror the option accessors one for one. Setting an option's text leaves
     * its ID unchanged, and setting an ID leaves the text unchanged.
     */
    public String getOptionOneID() {
        return optionOneID;
    }

    public void setOptionOneID(String optionOneID) {
        this.optionOneID = optionOneID;
    }

    public String getOptionTwoID() {
        return optionTwoID;
    }

    public void setOptionTwoID(String optionTwoID) {
        this.optionTwoID = optionTwoID;
    }

    public String getOptionThreeID() {
        return optionThreeID;
    }

    public void setOptionThreeID(String optionThreeID) {
        this.optionThreeID = optionThreeID;
    }

    public String getOptionFourID() {
        return optionFourID;
    }

    public void setOptionFourID(String optionFourID) {
        this.optionFourID = optionFourID;
    }

    public String getOptionFiveID() {
        return optionFiveID;
    }

    public void setOptionFiveID(String optionFiveID) {
        this.optionFiveID = optionFiveID;
    }

    public String getOptionSixID() {
        return optionSixID;
    }

    public void setOptionSixID(String optionSixID) {
        this.optionSixID = optionSixID;
    }

    /**
     * programID, parameterID and locationID are stored as passed; nothing here relates them to the
     * school fields or to the options.
     */
    public String getProgramID() {
        return programID;
    }

    public void setProgramID(String programID) {
        this.programID = programID;
    }

    public String getParameterID() {
        return parameterID;
    }

    public void setParameterID(String parameterID) {
        this.parameterID = parameterID;
    }

    public String getLocationID() {
        return locationID;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }
}
