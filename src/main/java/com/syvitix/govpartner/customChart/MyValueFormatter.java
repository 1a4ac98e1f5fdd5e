package com.syvitix.govpartner.customChart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Bar value text with at most one decimal, e.g. 33.333 gives "33.3" and 68 gives "68". A zero value
 * gives "", so empty stack segments show no text.
 */
public class MyValueFormatter implements IValueFormatter {

    private DecimalFormat mFormat;

    public MyValueFormatter() {
        mFormat = new DecimalFormat("###,##0.#");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        if (value == 0f) {
            return "";
        }
        return mFormat.format(value);
    }
}
