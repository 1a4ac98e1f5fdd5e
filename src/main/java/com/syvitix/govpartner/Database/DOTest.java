/*
 * Carries one test record as public fields copied straight from a 40-argument constructor, with no
 * checks or conversion. Counts such as TotalStudents and Present, and the learning-level tallies,
 * stay text, so readers must parse them. The declaration, the parameters and the assignments all
 * follow the same order, which is what keeps each positional argument in its same-named field.
 */
package com.syvitix.govpartner.Database;

/**
 * One tests row for TestView: 39 String columns, then Active as an int. The first two arguments are
 * the local id and the server test_id. LangLearningLevels and MathLearningLevels hold JSON text.
 */
public class DOTest {
    /**
     * Public and mutable, so any holder can overwrite a field after construction. Latitude,
     * Longitude, CreatedAt and ModifiedAt are kept as text too.
     */
    public String LocalID, TestID, SchoolProgramID, SchoolID, ProgramID, OwnerID, TestDate, Latitude,
            Longitude, TotalStudents, ApplicableClass, TestType, Present, TestingVerified, LangBeginner,
            LangLetter, LangWord, LangPara, LangStory, MathBeginner, MathOne, MathTen, MathHundred,
            OperateBeginner, MathAddition, MathSubtraction, MathMultiplication, MathDivision, WordProblem,
            MathFraction, EngBeginner, EngCapital, EngSmall, EngWord, EngSentence, LangLearningLevels,
            MathLearningLevels, CreatedAt, ModifiedAt;
    /**
     * As a primitive, Active defaults to 0 and can never be null, unlike every String field.
     */
    public int Active;

    /**
     * With all but the last parameter typed String, two swapped arguments still compile. A new
     * column must go in the same place in the field list, the parameter list and every call.
     */
    public DOTest(String localID, String testID, String schoolProgramID, String schoolID, String programID, String ownerID, String testDate, String latitude, String longitude,
                  String totalStudents, String applicableClass, String testType, String present, String testingVerified,
                  String langBeginner, String langLetter, String langWord, String langPara, String langStory,
                  String mathBeginner, String mathOne, String mathTen, String mathHundred, String operateBeginner,
                  String mathAddition, String mathSubtraction, String mathMultiplication, String mathDivision, String wordProblem, String mathFraction,
                  String engBeginner, String engCapital, String engSmall, String engWord, String engSentence,
                  String langLearningLevels, String mathLearningLevels, String createdAt, String modifiedAt, int active) {
        LocalID = localID;
        TestID = testID;
        SchoolProgramID = schoolProgramID;
        SchoolID = schoolID;
        ProgramID = programID;
        OwnerID = ownerID;
        TestDate = testDate;
        Latitude = latitude;
        Longitude = longitude;
        TotalStudents = totalStudents;
        ApplicableClass = applicableClass;
        TestType = testType;
        Present = present;
        TestingVerified = testingVerified;
        LangBeginner = langBeginner;
        LangLetter = langLetter;
        LangWord = langWord;
        LangPara = langPara;
        LangStory = langStory;
        MathBeginner = mathBeginner;
        MathOne = mathOne;
        MathTen = mathTen;
        MathHundred = mathHundred;
        OperateBeginner = operateBeginner;
        MathAddition = mathAddition;
        MathSubtraction = mathSubtraction;
        MathMultiplication = mathMultiplication;
        MathDivision = mathDivision;
        WordProblem = wordProblem;
        MathFraction = mathFraction;
        EngBeginner = engBeginner;
        EngCapital = engCapital;
        EngSmall = engSmall;
        EngWord = engWord;
        EngSentence = engSentence;
        // Both JSON strings are stored unparsed; nothing here checks that they are valid.
        LangLearningLevels = langLearningLevels;
        MathLearningLevels = mathLearningLevels;
        CreatedAt = createdAt;
        ModifiedAt = modifiedAt;
        Active = active;
    }
}
