package com.syvitix.govpartner.Model;

/**
 * Spinner option: an id and the label the spinner shows.
 */
public class Dropdown {
    public String ID, Label;

    public Dropdown(String id, String label) {
        ID = id;
        Label = label;
    }

    @Override
    public String toString() {
        return Label;
    }
}
