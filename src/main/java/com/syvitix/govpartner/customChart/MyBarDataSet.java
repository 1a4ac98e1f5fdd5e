package com.syvitix.govpartner.customChart;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Bar data set coloured per visit. visitNos holds the selected visit number of each bar, in bar order;
 * 0 is the latest visit. The latest visit's bar takes the second colour set on the data set, every
 * other bar the first.
 */
public class MyBarDataSet extends BarDataSet {

    private List visitNos;

    public MyBarDataSet(List<BarEntry> yVals, String label, List visitNos) {
        super(yVals, label);
        this.visitNos = visitNos;
    }

    @Override
    public int getColor(int index) {
        if (visitNos != null && index >= 0 && index < visitNos.size()
                && String.valueOf(visitNos.get(index)).equals("0")) {
            return super.getColor(1);
        }
        return super.getColor(0);
    }
}
