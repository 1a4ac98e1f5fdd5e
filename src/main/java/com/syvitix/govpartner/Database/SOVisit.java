/*
 * Holds one school visit record with its list of DOVisitData entries. The constructor fills the
 * text fields and the list, while the image bytes and visiturl are filled separately through
 * setters.
 */
package com.syvitix.govpartner.Database;

import java.util.ArrayList;

public class SOVisit {
    public String LocalID, VisitID, SchoolProgramID, SchoolID, ProgramID,
            VisitDate, TypeOfData,GeoLocation,ApplicableClass,Attendance,CreatedAt, ModifiedAt,Active;
    public ArrayList<DOVisitData> visitData;


    /**
     * The constructor sets neither visitImage nor visiturl, so both stay null until set. The
     * setter stores the given array itself, so later writes to that array change this object's
     * image.
     */
    public byte[] visitImage;

    public byte[] getVisitImage() {
        return visitImage;
    }

    public void setVisitImage(byte[] visitImage) {
        this.visitImage = visitImage;
    }

    public String getVisiturl() {
        return visiturl;
    }

    public void setVisiturl(String visiturl) {
        this.visiturl = visiturl;
    }

    public String visiturl;


    /**
     * visitData comes between attendance and createdAt in the argument list.
     */
    public SOVisit(String localID, String visitID, String schoolProgramID, String schoolID, String programID, String visitDate,
                   String typeOfData,
                   String geoLocation, String applicableClass, String attendance,  ArrayList<DOVisitData> visitData
            , String createdAt, String modifiedAt, String active) {
        LocalID = localID;
        VisitID = visitID;
        SchoolProgramID = schoolProgramID;
        SchoolID = schoolID;
        ProgramID = programID;
        VisitDate = visitDate;
        TypeOfData = typeOfData;
        GeoLocation= geoLocation;
        ApplicableClass= applicableClass;
        Attendance= attendance;
        this.visitData = visitData;
        CreatedAt = createdAt;
        ModifiedAt = modifiedAt;
        Active = active;
    }
}
