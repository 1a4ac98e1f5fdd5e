// Stand-in for MPAndroidChart's IDataSet: the read side of a data set (label, entries, colours).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet<T extends Entry> {

    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    int getColor(int index);

    List<Integer> getColors();
}
