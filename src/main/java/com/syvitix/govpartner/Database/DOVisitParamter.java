/*
 * Wraps one parameter row in public String fields plus a per-object selection flag. A list can
 * show ParameterName through toString and keep a selected state for each entry.
 */
package com.syvitix.govpartner.Database;

/**
 * Visit parameter mapped to a program. isSelected starts false and is only changed through
 * setIsSelected.
 */
public class DOVisitParamter {
    public String VisitParameterID, ApplicableStateIDs, ParameterName, ValueType, Active, Sync;
    /**
     * Each object has its own flag, so two objects built from the same row keep separate selection
     * states.
     */
    public boolean isSelected = false;

    public DOVisitParamter(String visitParameterID, String applicableStateIDs, String parameterName, String valueType, String active, String sync) {
        VisitParameterID = visitParameterID;
        ApplicableStateIDs = applicableStateIDs;
        ParameterName = parameterName;
        ValueType = valueType;
        Active = active;
        Sync = sync;
    }

    public String getVisitParameterID() {
        return VisitParameterID;
    }

    public String getParameterName() {
        return ParameterName;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Returns ParameterName, so adapters that call toString show the name; a null name is returned
     * as null.
     */
    @Override
    public String toString() {
        return ParameterName;
    }
}
