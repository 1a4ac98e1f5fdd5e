// Stand-in for MPAndroidChart's Highlight: which entry (x value, data set, stack segment) is selected.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private float x;
    private int dataSetIndex;
    private int stackIndex;

    public Highlight(float x, int dataSetIndex, int stackIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
        this.stackIndex = stackIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    /** The stack segment of a stacked bar, -1 for none. */
    public int getStackIndex() {
        return stackIndex;
    }
}
