/*
 * Adapts an Item array for a spinner, labelling both the closed view and each dropdown row with
 * the Item's getName() rather than ArrayAdapter's default toString().
 */
package com.syvitix.govpartner.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvitix.govpartner.Database.Item;

/**
 * Spinner adapter over Item[] that shows each item's name.
 */
public class SpinAdapter extends ArrayAdapter<Item> {

    public SpinAdapter(Context context, int textViewResourceId, Item[] values) {
        super(context, textViewResourceId, values);
        // The dropdown rows use the platform spinner dropdown layout, whatever layout id is passed
        // for the closed view.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the layout passed to the constructor to be a bare TextView.
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(getItem(position).getName());
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setText(getItem(position).getName());
        return label;
    }
}
