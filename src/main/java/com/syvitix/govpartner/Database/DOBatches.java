/*
 * Holds one training batch: string ids and names for the batch, program, district and block,
 * participant and day counts kept as strings, and int flags for favourite, sync, active and owner
 * transfer. Two constructors fill different subsets of these fields. A separate selection flag
 * starts false and changes only through setSelected or a direct field write. Getters and setters
 * are unchecked, and toString yields the batch name.
 */
package com.syvitix.govpartner.Database;

public class DOBatches {
    public int ID;
    public String BatchID, ProgramID, DistrictID, District, BlockID, Block, BatchName;
    /**
     * These flags are plain ints, and nothing here limits them to particular values.
     */
    public int Fav, Sync, Active;
    public String TrainingStartDate, ParticipantsExpected, ParticipantsAttended, TotalTrainingDays;
    public int OwnerTransfer;
    /**
     * This is a boxed Boolean, so setSelected(null) is accepted, and a later unboxing of
     * getSelected() throws NullPointerException.
     */
    public Boolean isSelected = false;

    /**
     * Sets the training start date and attended count but leaves OwnerTransfer at 0; the four
     * count and date strings come after the three int flags here.
     */
    public DOBatches(int ID, String batchID, String programID, String districtID, String district, String blockID, String block, String batchName, int fav, int sync, int active, String trainingStartDate, String participantsExpected, String participantsAttended, String totalTrainingDays) {
        this.ID = ID;
        this.BatchID = batchID;
        this.ProgramID = programID;
        this.DistrictID = districtID;
        this.District = district;
        this.BlockID = blockID;
        this.Block = block;
        this.BatchName = batchName;
        this.Fav = fav;
        this.Sync = sync;
        this.Active = active;
        this.TrainingStartDate = trainingStartDate;
        this.ParticipantsExpected = participantsExpected;
        this.ParticipantsAttended = participantsAttended;
        this.TotalTrainingDays = totalTrainingDays;
    }

    /**
     * Takes participantsExpected and totalTrainingDays right after batchName, before the four int
     * flags, and leaves TrainingStartDate and ParticipantsAttended null. The differing int
     * positions keep the two overloads apart, but swapping two adjacent String arguments still
     * compiles.
     */
    public DOBatches(int ID, String batchID, String programID, String districtID, String district, String blockID, String block, String batchName, String participantsExpected, String totalTrainingDays, int fav, int sync, int active, int ownerTransfer) {
        this.ID = ID;
        this.BatchID = batchID;
        this.ProgramID = programID;
        this.DistrictID = districtID;
        this.District = district;
        this.BlockID = blockID;
        this.Block = block;
        this.BatchName = batchName;
        this.ParticipantsExpected = participantsExpected;
        this.TotalTrainingDays = totalTrainingDays;
        this.Fav = fav;
        this.Sync = sync;
        this.Active = active;
        this.OwnerTransfer = ownerTransfer;
    }

    public int getID() {
        return ID;
    }

    public void setID(int id) {
        this.ID = id;
    }

    public String getBatchID() {
        return BatchID;
    }

    public void setBatchID(String batchID) {
        this.BatchID = batchID;
    }

    public String getProgramID() {
        return ProgramID;
    }

    public void setProgramID(String programID) {
        this.ProgramID = programID;
    }

    public String getDistrictID() {
        return DistrictID;
    }

    public void setDistrictID(String districtID) {
        this.DistrictID = districtID;
    }

    public String getBlockID() {
        return BlockID;
    }

    public void setBlockID(String blockID) {
        this.BlockID = blockID;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        this.District = district;
    }

    public String getBlock() {
        return Block;
    }

    public void setBlock(String block) {
        this.Block = block;
    }

    public String getBatchName() {
        return BatchName;
    }

    public void setBatchName(String batchName) {
        this.BatchName = batchName;
    }

    public int getFav() {
        return Fav;
    }

    public void setFav(int fav) {
        this.Fav = fav;
    }

    public int getSync() {
        return Sync;
    }

    public void setSync(int sync) {
        this.Sync = sync;
    }

    public int getActive() {
        return Active;
    }

    public void setActive(int active) {
        this.Active = active;
    }

    public int getOwnerTransfer() {
        return OwnerTransfer;
    }

    public void setOwnerTransfer(int ownerTransfer) {
        this.OwnerTransfer = ownerTransfer;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    /**
     * Returns BatchName, which is null if it was never set, so text built from this object shows
     * the name alone.
     */
    @Override
    public String toString() {
        return BatchName;
    }

    /**
     * Has the same effect as setFav.
     */
    public void changeFav(int fav) {
        Fav = fav;
    }
}
