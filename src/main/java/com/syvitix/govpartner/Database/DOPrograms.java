/*
 * Holds a program's id and name, a form type number, a selection flag and four more strings kept
 * raw, with no parsing here. toString returns the program name, and isSelected and setSelected
 * read and write the flag.
 */
package com.syvitix.govpartner.Database;

public class DOPrograms {
    public String ProgramID, ProgramName;
    public String supporting_classes;
    public String test_parameters;
    public String State_ids;
    public String per_class_data;
    public int FormType;
    /**
     * The false default is overwritten by the constructor, which always takes a value for it.
     */
    public boolean Selected = false;

    /**
     * The argument order differs from the field declarations: per_class_data comes before
     * State_ids. Both are Strings, so swapping them would still compile.
     */
    public DOPrograms(String ProgramID, String ProgramName, int formType, boolean Selected, String supporting_classes, String test_parameters, String per_class_data, String State_ids) {
        this.ProgramID = ProgramID;
        this.ProgramName = ProgramName;
        this.FormType = formType;
        this.Selected = Selected;
        this.supporting_classes = supporting_classes;
        this.test_parameters = test_parameters;
        this.per_class_data = per_class_data;
        this.State_ids = State_ids;
    }

    @Override
    public String toString() {
        return this.ProgramName;
    }

    public String getProgramID() {
        return ProgramID;
    }

    public void setProgramID(String programID) {
        this.ProgramID = programID;
    }

    public String getProgramName() {
        return ProgramName;
    }

    public void setProgramName(String programName) {
        this.ProgramName = programName;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        this.Selected = selected;
    }
}
