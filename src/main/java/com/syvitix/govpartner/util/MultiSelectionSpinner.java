/*
 * setItems fills items and resets selection; the dialog opened by performClick checks and unchecks
 * entries through onClick, and setSelection leaves one entry checked. After every change
 * updateText puts the checked labels, in item order, joined by ", " into the single-entry adapter
 * the spinner shows.
 */
package com.syvitix.govpartner.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner whose click opens a multi-choice dialog. The spinner shows the checked labels joined
 * with commas.
 */
public class MultiSelectionSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * items and selection are parallel arrays of equal length; setItems is the only place that
     * replaces either.
     */
    private String[] items = new String[0];
    private boolean[] selection = new boolean[0];
    /**
     * Holds one entry at a time, the joined label text, so the spinner always shows position 0.
     */
    private final ArrayAdapter<String> simpleAdapter;

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        simpleAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(simpleAdapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Ignores indexes outside the list, so a stale dialog cannot write past the array.
        if (which >= 0 && which < selection.length) {
            selection[which] = isChecked;
            updateText();
        }
    }

    @Override
    public boolean performClick() {
        // The dialog is handed the selection array itself and changes flow back through onClick;
        // returning true without calling super keeps the spinner's own popup from opening.
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selection, this)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }

    public void setItems(List<String> list) {
        // New items start all unchecked, e.g. three labels give {false, false, false} and an empty
        // spinner text.
        items = list.toArray(new String[list.size()]);
        selection = new boolean[items.length];
        updateText();
    }

    /** Leaves only the item at index checked. */
    @Override
    public void setSelection(int index) {
        // An index outside the list, such as -1, leaves nothing checked.
        for (int i = 0; i < selection.length; i++) {
            selection[i] = i == index;
        }
        updateText();
    }

    public List<String> getSelectedStrings() {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (selection[i]) {
                selected.add(items[i]);
            }
        }
        return selected;
    }

    private void updateText() {
        simpleAdapter.clear();
        // With nothing checked, TextUtils.join gives "", so the adapter still holds one empty
        // entry.
        simpleAdapter.add(TextUtils.join(", ", getSelectedStrings()));
    }
}
