/*
 * Holds one visit record: thirteen string fields set by the constructor, plus an image byte array
 * and a URL string that only the setters or direct field writes fill. Dates, location, attendance
 * and the Active and Sync values are all kept as unparsed strings.
 */
package com.syvitix.govpartner.Database;

public class DONewVist {
    public String LocalID, VisitID, SchoolProgramID, SchoolID, ProgramID, VisitDate, GeoLocation, ApplicableClass, Attendance, CreatedAt, ModifiedAt, Active, Sync;

    /**
     * The setter stores the caller's array reference, so later changes to that array show through
     * here.
     */
    public byte[] visitImage;
    public String visiturl;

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

    /**
     * Leaves visitImage and visiturl null; they are set separately after construction.
     */
    public DONewVist(String localID, String visitID, String schoolProgramID, String schoolID, String programID, String visitDate, String geoLocation, String applicableClass, String attendance, String createdAt, String modifiedAt, String active, String sync) {
        LocalID = localID;
        VisitID = visitID;
        SchoolProgramID = schoolProgramID;
        SchoolID = schoolID;
        ProgramID = programID;
        VisitDate = visitDate;
        GeoLocation = geoLocation;
        ApplicableClass = applicableClass;
        Attendance = attendance;
        CreatedAt = createdAt;
        ModifiedAt = modifiedAt;
        Active = active;
        Sync = sync;
    }
}
