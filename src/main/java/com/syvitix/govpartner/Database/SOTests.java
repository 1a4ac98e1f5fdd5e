/*
 * Holds one test record: identifiers, date and coordinates, attendance figures, per-level scores
 * for language, math and English, and a list of DOTestData entries. A single constructor sets
 * every field at once and there are no setters. Scores, dates and counts stay as unparsed Strings,
 * and only Active is an int.
 */
package com.syvitix.govpartner.Database;

import java.util.ArrayList;

public class SOTests {

    /**
     * No field is checked or parsed here, so empty strings or nulls given to the constructor reach
     * readers of this object unchanged.
     */
    public String  SyvitixPersonnel ,GovtOfficials,SchoolID,ProgramID,OwnerID
            , TestDate, Latitude, Longitude, TotalStudents, TotalEnrolled,LocalID,TestID,
            SchoolProgramID,Present,TestType,ApplicableClass,TestingVerified,
            LangBeginner, LangLetter, LangWord, LangPara, LangStory,LangLearningLevel,
            MathBeginner, MathOne, MathTen, MathHundred,
            OperateBeginner, MathAddition, MathSubtraction, MathMultiplication, MathDivision,
            WordProblem, MathFraction,MathLearningLevel,
            EngBeginner, EngCapital, EngSmall, EngWord, EngSentence,CreatedAt, ModifiedAt,TypeOfData;

    /**
     * The constructor stores the caller's list reference, so later changes to that list show up
     * here, and a null argument stays null.
     */
    public ArrayList<DOTestData> TestData;

    /**
     * Active is an int here, while SOVisit and SOTrainingVisit keep it as a String, so code moving
     * the flag between these types must convert it.
     */
    public int Active;

    /**
     * Argument order differs from field order: govtOfficials comes before syvitixPersonnel,
     * typeOfData comes before the language scores, and both learning levels follow engSentence.
     * With over forty String parameters, a misplaced argument compiles silently.
     */
    public SOTests(String localID, String testID, String schoolProgramID, String schoolID, String programID,
                   String ownerID,String Testdate,String lat,String lon,String totalStudents,String totalEnrolled,
                   String govtOfficials, String syvitixPersonnel,String applicableClass,String testType,
                   String present,String testingVerified,
                   String typeOfData,String langBeginner,String langLetter,String langWord,String langPara, String langStory,
                   String mathBeginner,String mathOne,String mathTen,String mathHundred,String operateBeginner,
                   String mathAddition, String mathSubtraction,String mathMultiplication,String mathDivision,
                   String wordProblem, String mathFraction,String engBeginner,String engCapital,String engSmall,
                   String engWord,String engSentence,String langLearningLevel, String mathLearningLevel,
                   String createdAt, String modifiedAt,
                   int active, ArrayList<DOTestData> testData) {
        LocalID = localID;
        TestID = testID;
        SchoolProgramID = schoolProgramID;
        SchoolID = schoolID;
        ProgramID = programID;
        OwnerID = ownerID;
        // Testdate, lat and lon are renamed on assignment, and Latitude and Longitude stay as two
        // separate Strings rather than one combined location.
        TestDate=Testdate;
        Latitude=lat;
        Longitude=lon;
        TotalStudents=totalStudents;
        TotalEnrolled=totalEnrolled;
        GovtOfficials=govtOfficials;
        SyvitixPersonnel=syvitixPersonnel;
        ApplicableClass=applicableClass;
        TestType =testType;
        Present=present;
        TestingVerified=  testingVerified;
        TypeOfData=typeOfData;

        LangBeginner=  langBeginner;
         LangLetter=  langLetter;
        LangWord=  langWord;
        LangPara=  langPara;
        LangStory=  langStory;

        MathBeginner=  mathBeginner;
        MathOne=  mathOne;
        MathTen=  mathTen;
        MathHundred=  mathHundred;
        OperateBeginner=  operateBeginner;
        MathAddition=  mathAddition;
        MathSubtraction=  mathSubtraction;
        MathMultiplication=  mathMultiplication;
        MathDivision=  mathDivision;
        WordProblem=  wordProblem;
        MathFraction=  mathFraction;

        EngBeginner=  engBeginner;
        EngCapital=     engCapital;
        EngSmall=  engSmall;
        EngWord=  engWord;
        EngSentence=  engSentence;

        LangLearningLevel= langLearningLevel;
        MathLearningLevel= mathLearningLevel;

        CreatedAt = createdAt;
        ModifiedAt = modifiedAt;
        Active = active;
        TestData=testData;
    }

}
