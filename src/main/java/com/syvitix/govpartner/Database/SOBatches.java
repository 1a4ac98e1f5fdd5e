/*
 * Plain holder for one batch record: the constructor copies each argument, unchecked, into the
 * public field of the same name, nulls included.
 */
package com.syvitix.govpartner.Database;

/**
 * Batch row for sync. BatchID stays null until the server has assigned one.
 */
public class SOBatches {
    public String LocalID, BatchID, ProgramID, OwnerID, BatchName, State, DistrictID, District, BlockID, Block,
            TrainingStartDate, ParticipantsExpected, ParticipantsAttended, TrainingDays;
    /**
     * Only Verified, Fav and Active are ints; counts such as ParticipantsExpected,
     * ParticipantsAttended and TrainingDays are kept as Strings.
     */
    public int Verified, Fav, Active;

    /**
     * Arguments follow the field order with the three ints last; fourteen String parameters in a
     * row means two swapped arguments still compile, so match each by position.
     */
    public SOBatches(String localID, String batchID, String programID, String ownerID, String batchName, String state,
                     String districtID, String district, String blockID, String block, String trainingStartDate,
                     String participantsExpected, String participantsAttended, String trainingDays,
                     int verified, int fav, int active) {
        LocalID = localID;
        BatchID = batchID;
        ProgramID = programID;
        OwnerID = ownerID;
        BatchName = batchName;
        State = state;
        DistrictID = districtID;
        District = district;
        BlockID = blockID;
        Block = block;
        TrainingStartDate = trainingStartDate;
        ParticipantsExpected = participantsExpected;
        ParticipantsAttended = participantsAttended;
        TrainingDays = trainingDays;
        Verified = verified;
        Fav = fav;
        Active = active;
    }
}
