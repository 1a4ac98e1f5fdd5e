/*
 * Holds a user profile in which names, dates, contact details, counts and location are all strings
 * and only LanguageID is an int. The constructor copies its thirteen arguments in declaration
 * order, with languageID last.
 */
package com.syvitix.govpartner.Database;

public class DOProfile {
    public String FirstName, LastName, BirthDate, Gender, PersonnelType, PhoneNumber, Password, LastLogin, TotalSchools, TotalVisits, JoinDate, GeoLocation;
    /**
     * This is the only numeric field, so a language value must already be an int when the object
     * is built.
     */
    public int LanguageID;

    public DOProfile(String firstName, String lastName, String birthDate, String gender, String personnelType, String phoneNumber, String password, String lastLogin, String totalSchools, String totalVisits, String joinDate, String geoLocation, int languageID) {
        FirstName = firstName;
        LastName = lastName;
        BirthDate = birthDate;
        Gender = gender;
        PersonnelType = personnelType;
        PhoneNumber = phoneNumber;
        Password = password;
        LastLogin = lastLogin;
        TotalSchools = totalSchools;
        TotalVisits = totalVisits;
        JoinDate = joinDate;
        GeoLocation = geoLocation;
        LanguageID = languageID;
    }
}
