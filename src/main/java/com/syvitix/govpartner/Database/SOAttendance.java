/*
 * Plain holder for one attendance record: the constructor copies each argument, unchecked, into
 * the public field of the same name, so nulls are kept as given.
 */
package com.syvitix.govpartner.Database;

/**
 * Attendance row for sync. The constructor takes batchID before programID.
 */
public class SOAttendance {
    /**
     * Active is the only numeric field; Day and Participants are held as Strings like the ids and
     * timestamps.
     */
    public String LocalID, AttendanceID, BatchID, ProgramID, Day, Participants, CreatedAt, ModifiedAt;
    public int Active;

    public SOAttendance(String localID, String attendanceID, String batchID, String programID, String day,
                        String participants, String createdAt, String modifiedAt, int active) {
        LocalID = localID;
        AttendanceID = attendanceID;
        BatchID = batchID;
        ProgramID = programID;
        Day = day;
        Participants = participants;
        CreatedAt = createdAt;
        ModifiedAt = modifiedAt;
        Active = active;
    }
}
