/*
 * Holds a state's id, code and name with a selection flag that starts false and is not set by the
 * constructor; toString returns the name.
 */
package com.syvitix.govpartner.Database;

public class DOStates {
    public String StateID, StateCode, StateName;
    public boolean Selected = false;

    public DOStates(String stateID, String stateCode, String stateName) {
        StateID = stateID;
        StateCode = stateCode;
        StateName = stateName;
    }

    @Override
    public String toString() {
        return this.StateName;
    }


}
